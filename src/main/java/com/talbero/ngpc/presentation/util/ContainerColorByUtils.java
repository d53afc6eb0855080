package com.talbero.ngpc.presentation.util;

import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * ContainerColorByUtils is a utility class that is implemented to provide
 * special color mapping for the Presentation layer.
 *
 * A named bean key "NgpcContainerColorByPalette.BEAN_ID" is used as the anchor
 * value to look up the palette bean in the presentation request context.
 *
 *
 */

public class ContainerColorByUtils {

    private static final List<String> COLOR_PALETTE;
    private static final String POD_DEFAULT_COLOR = "#666666";
    /**
     * Shared mutable state guarded by the class lock, so the order in which PODs first appear
     * decides their colors.
     */
    private static int pod_next_color_palette_index;
    private static final Map<String, String> POD_COLOR_MAP;
    private static final String LENGTH_DEFAULT_COLOR = "#666666";
    private static final Map<EquipBasicLengthEnum, String> LENGTH_COLOR_MAP;
    private static final String CATEGORY_DEFAULT_COLOR = "#666666";
    private static final Map<UnitCategoryEnum, String> CATEGORY_COLOR_MAP;
    private static final Map<RestowTypeEnum, String> CATEGORY_RESTOW_COLOR_MAP;

    static {

        // The palette is read from the request context once, on first use of this class, and every
        // color below depends on it.
        ContainerColorByPalette paletteObj = (ContainerColorByPalette) PresentationContextUtils.getRequestContext().getBean(ContainerColorByPalette.BEAN_ID);
        COLOR_PALETTE = paletteObj.getHexColors();
        pod_next_color_palette_index = 0;
        POD_COLOR_MAP = new HashMap<String, String>();
        LENGTH_COLOR_MAP = new HashMap<EquipBasicLengthEnum, String>();
        // Fixed palette indexes: the palette must hold at least 32 entries, or class
        // initialization fails with an index error.
        LENGTH_COLOR_MAP.put( EquipBasicLengthEnum.BASIC20, COLOR_PALETTE.get( 4 ) );
        LENGTH_COLOR_MAP.put( EquipBasicLengthEnum.BASIC40, COLOR_PALETTE.get( 28 ) );

        CATEGORY_COLOR_MAP = new HashMap<UnitCategoryEnum, String>();
        CATEGORY_COLOR_MAP.put( UnitCategoryEnum.EXPORT, COLOR_PALETTE.get( 25 ) );
        CATEGORY_COLOR_MAP.put( UnitCategoryEnum.TRANSSHIP, COLOR_PALETTE.get( 25 ) );
        CATEGORY_COLOR_MAP.put( UnitCategoryEnum.IMPORT, COLOR_PALETTE.get( 19 ) );
        CATEGORY_COLOR_MAP.put( UnitCategoryEnum.THROUGH, COLOR_PALETTE.get( 31 ) );

        CATEGORY_RESTOW_COLOR_MAP = new HashMap<RestowTypeEnum, String>();
        // Only THROUGH is given the restow colors, so the NONE restow case reuses the plain
        // THROUGH color.
        String throughHexColor = CATEGORY_COLOR_MAP.get( UnitCategoryEnum.THROUGH );
        if ( throughHexColor == null ) {

            // Fall back to the default color since there is no THROUGH category color provided.
            throughHexColor = "#666666";
        }

        CATEGORY_RESTOW_COLOR_MAP.put( RestowTypeEnum.NONE, throughHexColor );
        CATEGORY_RESTOW_COLOR_MAP.put( RestowTypeEnum.SHIFT, COLOR_PALETTE.get( 6 ) );
        CATEGORY_RESTOW_COLOR_MAP.put( RestowTypeEnum.RESTOW, COLOR_PALETTE.get( 6 ) );
    }

    /**
     * Check if Container Color By is enabled.
     *
     * @return
     */
    public static boolean isFeatureEnabled() {

        return true;
    }

    /**
     * Retrive POD Color value.
     *
     * @param inPodId
     * @return
     */

    @NotNull
    public static synchronized String getPodColor( @Nullable String inPodId ) {

        if ( !isFeatureEnabled() ) {

            return POD_DEFAULT_COLOR;
        }

        if ( inPodId == null ) {

            return POD_DEFAULT_COLOR;
        }

        // A POD keeps the first color it was given for the life of the class.
        String hexColor = POD_COLOR_MAP.get( inPodId );

        if ( hexColor == null ) {

            // New PODs take palette colors in order and wrap to index 0 at the end, so with 32
            // colors the 33rd POD reuses the first POD's color.
            hexColor = COLOR_PALETTE.get( pod_next_color_palette_index );
            POD_COLOR_MAP.put( inPodId, hexColor );
            ++pod_next_color_palette_index;
            if ( pod_next_color_palette_index >= COLOR_PALETTE.size() ) {

                pod_next_color_palette_index = 0;
            }
        }

        return hexColor;
    }

    /**
     * Retrive Length Color value.
     *
     * @param inLength
     * @return
     */

    @NotNull
    public static String getLengthColor( @Nullable EquipBasicLengthEnum inLength ) {
        
        if ( !isFeatureEnabled() ) {

            return LENGTH_DEFAULT_COLOR;
        }
        // Null and unmapped lengths both get the default color, and only 20 and 40 are mapped.
        if ( inLength == null ) {

            return LENGTH_DEFAULT_COLOR;
        }

        String hexColor = LENGTH_COLOR_MAP.get( inLength );
        if ( hexColor == null ) {

            hexColor = LENGTH_DEFAULT_COLOR;
        }

        return hexColor;
    }

    /**
     * Retrive unit category color value.
     *
     * @param inCategory
     * @param inRestow
     * @return
     */

    @NotNull
    public static String getCategoryColor( @Nullable UnitCategoryEnum inCategory, @Nullable RestowTypeEnum inRestow ) {

        if ( !isFeatureEnabled() ) {

            return CATEGORY_DEFAULT_COLOR;
        }
        // A null restow type returns the default color even for categories that ignore restow.
        if (inCategory == null || inRestow == null) {

            return CATEGORY_DEFAULT_COLOR;
        }

        String hexColor = CATEGORY_COLOR_MAP.get( inCategory );

        if ( hexColor == null ) {

            hexColor = CATEGORY_DEFAULT_COLOR;
        } else if ( Objects.equals( inCategory, UnitCategoryEnum.THROUGH ) ) {

            hexColor = CATEGORY_RESTOW_COLOR_MAP.get( inRestow );
            if ( hexColor == null ) {

                hexColor = CATEGORY_DEFAULT_COLOR;
            }
        }

        return hexColor;
    }
}
