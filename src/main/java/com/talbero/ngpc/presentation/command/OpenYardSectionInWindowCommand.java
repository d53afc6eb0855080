/*
 * Opens the section panel variform in an overlapped window for the first section key in the
 * source. execute takes the title from the section name in the store and narrows the "source"
 * attribute to that key. createComponents returns null instead of building anything when the live
 * positionable cache is not ready.
 */
package com.talbero.ngpc.presentation.command;

import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.LogUtils;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the YARD_SECTION_PANEL variform in an overlapped window.
 * Gets the sectionGkey from the source containing the sectionGkey and
 * passes this to the VariformDefinition.
 *
 *
 */
public class OpenYardSectionInWindowCommand extends VariformUiCommand{

    public OpenYardSectionInWindowCommand(){
        super( "YARD_SECTION_PANEL" );
    }

    @Override
    public Object execute( @Nullable Map<String, Object> inArguments ) {
        List<Serializable> sources = getSource();
        // An empty source throws, and extra keys are ignored: a source of [5, 9] shows section 5
        // only.
        Long sectionGkey = (Long) sources.get( 0 );
        setTitle( "Yard Section " + YardPresentationUtils.getSectionNameFromStore( sectionGkey ) );
        setDestination( DestinationEnum.OVERLAPPED );

        List<Long> sectionGkeys = new ArrayList<>();
        sectionGkeys.add( sectionGkey );
        // The single key is passed through the "source" attribute, not through setSource.
        setAttribute( "source", sectionGkeys );
        // The arguments pass through as given, possibly null, with no resize flag added.
        return super.execute( inArguments );
    }

    @Override
    public Object createComponents( @Nullable Map<String, Object> inAttributes ) {
        // The cache is checked only when components are built, after execute has set the title and
        // destination.
        if( !YardPresentationUtils.checkIfLivePositionableCacheIsReady( true )) {
            LogUtils.forceLogAtDebug( LOGGER, this.getClass().getName() + " failed to initialize as the cache is not ready" );
            return null;
        }
        return super.createComponents( inAttributes );
    }

    private static final Logger LOGGER = Logger.getLogger( OpenYardSectionInWindowCommand.class);
}
