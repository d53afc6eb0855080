/*
 * Opens one overlapped yard section panel window for each selected section key, but only after
 * confirming that the live positionable cache is ready. execute reads the command source as a list
 * of section keys. For each key it looks up the section's bin name through the yardStoreHelper
 * bean to build a title, then runs a fresh VariformUiCommand for the section panel with a
 * single-key source and this command's timeframe attribute.
 */
package com.talbero.ngpc.presentation.command;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.LogUtils;
import com.talbero.ngpc.portal.YardStoreHelper;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/*
 * This command opens up multiple Yard Section Panels in an overlapped window based on the selected sections
 */
public class OpenMultipleSectionViewsCommand extends AbstractBaseCommand {

    /**
     * Public bean identifier for this command.
     */
    public static final String BEAN_ID = "openMultipleYardSectionViewsCommand";

    @Override
    public Object execute( @Nullable Map<String, Object> inArguments ) {
        // When the cache is not ready, the source is never read and no window opens.
        if( !YardPresentationUtils.checkIfLivePositionableCacheIsReady( true )) {
            LogUtils.forceLogAtDebug( LOGGER, this.getClass().getName() + " failed to initialize as the cache is not ready" );
            return null;
        }
        List<Serializable> selectedSectionGkeys = getSource();

        for( Serializable sectionGkey : selectedSectionGkeys ) {
            // Each source element is cast to Long, so a non-Long element throws and ends the loop,
            // while windows already opened stay open.
            Long gkey = (Long)sectionGkey;
            IBaseCommand sectionCommand = new VariformUiCommand( "YARD_SECTION_PANEL" );

            // The helper bean is fetched again on every pass through the loop.
            YardStoreHelper yardStoreHelper = (YardStoreHelper) PortalApplicationContext.getBean( "yardStoreHelper" );
            IYardStoreSection yardStoreSection = yardStoreHelper.getYardStoreSection( gkey );
            // A section missing from the store gives an empty name, so the panel still opens with
            // the title "Yard Section " and nothing after it.
            String yardSectionName = yardStoreSection != null ? yardStoreSection.getBinName() : "";
            sectionCommand.setTitle( "Yard Section " + yardSectionName );
            sectionCommand.setDestination( DestinationEnum.OVERLAPPED );
            // Each panel sees only its own key: selecting keys 5 and 9 opens two windows with
            // sources [5] and [9].
            sectionCommand.setSource( Collections.singletonList( gkey ) );
            // The timeframe is copied unchanged and is null if this command has none.
            sectionCommand.setAttribute( "timeframe", getAttribute( "timeframe" ) );

            sectionCommand.execute();
        }
        return null; //don't return anything
    }

    private static final Logger LOGGER = Logger.getLogger(OpenMultipleSectionViewsCommand.class);

}
