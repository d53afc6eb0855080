/*
 * Opens a section scan panel for the selected sections of one block. execute never runs this
 * command's own variform. Instead it builds a separate VariformUiCommand for the scan panel,
 * passing it the whole section-key source and the timeframe attribute, with a title naming the
 * block and the first and last sections. createComponents guards with the live positionable cache
 * check, but execute as shown never calls super.
 */
package com.talbero.ngpc.presentation.command;

import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.LogUtils;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 *
 * Opens the YARD_SECTION_SCAN_PANEL variform in an overlapped window.
 * Gets the blockGkey from the attribute blockGkey and the section gkeys
 * from the source, and passes the section gkeys to the VariformDefinition.
 *
 *
 */
public class OpenYardSectionScanInWindowCommand extends VariformUiCommand {

    /**
     * Default constructor
     */
    public OpenYardSectionScanInWindowCommand() {
        // This is the id given to the base class; execute launches a different panel variform.
        super( "YARD_SECTION_SCAN_GRAPHIC" );
    }

    @Override
    public Object execute( @Nullable Map<String, Object> inArguments ) {
        List<Serializable> sources = getSource();
        IBaseCommand sectionScanCommand = new VariformUiCommand( "YARD_SECTION_SCAN_PANEL" );
        // The block key is read from the "blockGkey" attribute and used only for the title.
        Long blockGkey = (Long) getAttribute( "blockGkey" );
        sectionScanCommand.setTitle( getScanViewTitle( blockGkey, sources ) );
        sectionScanCommand.setDestination( DestinationEnum.OVERLAPPED );
        // The full source list is passed, so the scan panel sees every selected section, unlike
        // the single-key section command.
        sectionScanCommand.setSource( sources );
        sectionScanCommand.setAttribute( "timeframe", getAttribute( "timeframe" ) );
        sectionScanCommand.execute();
        return null;
    }

    /**
     * Builds "<block> | <first>" or "<block> | <first>:<last>". For block B with sections named
     * 01, 03 and 05 the result is "B | 01:05", and middle sections are not named. An empty source
     * list throws at get(0).
     */
    private static String getScanViewTitle( Long inBlockGkey, List<Serializable> inSources) {
        String blockName = YardPresentationUtils.getBlockNameFromStore( inBlockGkey );

        StringBuilder title = new StringBuilder( blockName );
        title.append( " " );
        title.append( "|" );
        title.append( " " );

        Object firstSection = inSources.get( 0 );
        // A non-Long entry is left out of the title instead of throwing; a non-Long first entry
        // leaves just "B | ".
        Long firstSectionGkey = (firstSection instanceof Long) ? (Long) firstSection : null;
        if( firstSectionGkey != null ) {
            String firstSectionName = YardPresentationUtils.getSectionNameFromStore(firstSectionGkey);
            title.append( firstSectionName );
        }

        // A single section gets no range suffix, so the title is just "B | 01".
        if ( inSources.size() > 1 ) {
            Object lastSection = inSources.get( inSources.size() - 1 );
            Long lastSectionGkey = ( lastSection instanceof Long ) ? (Long) lastSection : null;
            if( lastSectionGkey != null ) {
                String lastSectionName = YardPresentationUtils.getSectionNameFromStore(lastSectionGkey);
                title.append( ":" );
                title.append( lastSectionName );
            }
        }

        return title.toString();
    }

    @Override
    public Object createComponents( @Nullable Map<String, Object> inAttributes ) {
        // Returns null without building components when the cache is not ready.
        if( !YardPresentationUtils.checkIfLivePositionableCacheIsReady( true )) {
            LogUtils.forceLogAtDebug( LOGGER, this.getClass().getName() + " failed to initialize as the cache is not ready" );
            return null;
        }
        return super.createComponents( inAttributes );
    }

    private static final Logger LOGGER = Logger.getLogger( OpenYardSectionScanInWindowCommand.class);
}
