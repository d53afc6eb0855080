package com.talbero.yard.zk.server.application.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.list.MetafieldLongNameLov;
import com.talbero.framework.ulc.server.application.view.ColorHelper;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.renderer.ZLovListitemRenderer;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.awt.Color;
import java.util.Collection;

import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.SimpleListModel;

/**
 * This helper class is used by view page(s) that can set background and foreground colors for display.
 * <p/>
 */
@SuppressWarnings({"HardCodedStringLiteral", "PublicStaticCollectionField", "StringConcatenationMissingWhitespace"})
public final class  MetafieldColorHelper {

  /**
   * Default constructor, should not be called - this class is intended to provide static methods.
   */
  private MetafieldColorHelper() {
  }

  /**
   * Fills the given list box with the unit fields available for display.
   *
   * @param inDisplayComp the component to fill.
   */
  public static void setDisplayByUnitFields(Listbox inDisplayComp) {

    // The list offered for display is fixed by UNIT_DISPLAY_FIELDS, and its order is the order in
    // which the fields appear.
    MetafieldLongNameLov metafieldLongNameLov = new MetafieldLongNameLov(UNIT_DISPLAY_FIELDS);

    Collection<LovValue> data = metafieldLongNameLov.getCollection(ZkRequestContextFactory.currentZkRequestContext(), null);

    // The model's element type is LovValue, which getDisplayMetafieldId relies on when nothing is
    // selected.
    inDisplayComp.setModel(new SimpleListModel(data.toArray()));
    inDisplayComp.setItemRenderer(new ZLovListitemRenderer());
  }

  /**
   * Returns the field chosen on the page for display.
   *
   * @param inDisplayComp the component to determine the chosen display field.
   * @return the metafieldid.
   */
  public static MetafieldId getDisplayMetafieldId(Listbox inDisplayComp) {

    Listitem li = inDisplayComp.getSelectedItem();
    // With no selection, or a selection with no value, the first model element is used, which
    // requires the list to have been filled by setDisplayByUnitFields and to be non-empty.
    if (li != null && li.getValue() != null) {
      return MetafieldIdFactory.valueOf((String) li.getValue());
    }

    LovValue lovVal = (LovValue) inDisplayComp.getModel().getElementAt(0);
    return MetafieldIdFactory.valueOf(lovVal.getValue());
  }

  /**
   * Returns a background color for the provided field AtomizedEnum.
   *
   * @param inDisplayEnumValue the value to determine the color.
   * @return the background color.
   */
  public static java.awt.Color getBackgroundColor(AtomizedEnum inDisplayEnumValue) {

    java.awt.Color displayColor = null;
    // Null enum values, and enums with no configured color, fall back to DEFAULT_COLOR.
    if (inDisplayEnumValue != null) {
      com.ulcjava.base.application.util.Color color = ColorHelper.getEnumColor(inDisplayEnumValue);
      if (color != null) {
        displayColor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
      }
    }

    return displayColor == null ? DEFAULT_COLOR : displayColor;
  }

  /**
   * Returns a foreground color for the provided field AtomizedEnum.
   *
   * @param inDisplayEnumValue the value to determine the color.
   * @return the foreground color.
   */
  public static java.awt.Color getForegroundColor(AtomizedEnum inDisplayEnumValue) {

    java.awt.Color displayColor = null;
    if (inDisplayEnumValue != null) {
      // Foreground is derived from the enum's background so text stays readable on it; black is
      // the fallback.
      com.ulcjava.base.application.util.Color color = ColorHelper.getSuitableForegroundColor(inDisplayEnumValue.getBackgroundColor());
      if (color != null) {
        displayColor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
      }
    }

    return displayColor == null ? new java.awt.Color(0, 0, 0) : displayColor;
  }

  // Built once when the class loads and converted to AWT so it can be returned directly as the
  // default background.
  private static final com.ulcjava.base.application.util.Color ULC_COLOR = ColorHelper.convertColorFromArbitraryString("gainsboro");
  private static final java.awt.Color DEFAULT_COLOR = new java.awt.Color(ULC_COLOR.getRed(), ULC_COLOR.getGreen(), ULC_COLOR.getBlue());

  private static final MetafieldIdList UNIT_DISPLAY_FIELDS = new MetafieldIdList(new MetafieldId[] {
            InventoryField.UNIT_CATEGORY,
            InventoryField.UNIT_FREIGHT_KIND,
            UnitField.EQ_BASIC_LENGTH,
            UnitField.EQ_NOMINAL_LENGTH,
            InventoryField.UNIT_VISIT_STATE,
            InventoryField.UNIT_DRAY_STATUS,
            InventoryField.UNIT_DECK_RQMNT,
            InventoryField.UFV_TRANSIT_STATE,
            InventoryField.UNIT_INBOND,
            InventoryField.UNIT_EXAM,
            InventoryField.UFV_HANDLING_REASON,
            InventoryField.UFV_RESTOW_TYPE,
            InventoryField.UFV_YARD_STOWAGE_TYPE,
            UnitField.EQ_RFR_TYPE
    });
}
