/*
 * Opens the live units table variform in a resizable overlapped window, with no source or filter
 * of its own. execute sets the resize attribute and the destination before delegating.
 * createComponents returns null when the live positionable cache is not ready; otherwise it marks
 * the table title as overridden and lets the framework build the table.
 */
package com.talbero.ngpc.presentation.command;

import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.LogUtils;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the TABLE_LIVE_UNITS variform in an overlapped window.
 * Passes no specific additional info to the VariformDefinition since it gets
 * all units from the yardStorage
 *
 */
public class OpenYardUnitListInWindowCommand extends VariformUiCommand {

    public OpenYardUnitListInWindowCommand( ) {
        super( "TABLE_LIVE_UNITS" );
    }

    @Override
    public Object execute( @Nullable Map<String, Object> inArguments ) {
        // The literal true is autoboxed to Boolean for the attribute.
        setAttribute( "allowDialogResize", true );
        setDestination( DestinationEnum.OVERLAPPED );
        return super.execute( inArguments );
    }

    @Override
    public Object createComponents( @Nullable Map<String, Object> inAttributes ) {
        if( !YardPresentationUtils.checkIfLivePositionableCacheIsReady( true )) {
            LogUtils.forceLogAtDebug( LOGGER, this.getClass().getName() + " failed to initialize as the cache is not ready" );
            return null;
        }
        // This is set only after the cache check passes, so a failed check leaves it unset.
        setAttribute( "overrideDefaultTableTitle", Boolean.TRUE );
        return super.createComponents( inAttributes );
    }

    private static final Logger LOGGER = Logger.getLogger( OpenYardUnitListInWindowCommand.class);
}
