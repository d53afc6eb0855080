/*
 * Opens the block panel variform in an overlapped, resizable window for the first block key in the
 * source. execute takes the title from the block name in the store, narrows the "source" attribute
 * to that one key and adds "allowDialogResize" to the arguments before delegating.
 * createComponents returns null instead of building anything when the live positionable cache is
 * not ready.
 */
package com.talbero.ngpc.presentation.command;

import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.LogUtils;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 *
 * Opens the YARD_BLOCK_PANEL variform in an overlapped window.
 * Gets the blockGkey from the source containing the blockGkey and
 * passes this to the VariformDefinition.
 *
 *
 */
public class OpenYardBlockInWindowCommand extends VariformUiCommand {

    public OpenYardBlockInWindowCommand() {
        super( "YARD_BLOCK_PANEL" );
    }

    @Override
    public Object execute( @Nullable Map<String, Object> inArguments ) {
        List<Serializable> sources = getSource();
        // Only the first key is shown, and an empty source throws: a source of [3, 8] opens block
        // 3 only.
        Long blockGkey = (Long) sources.get( 0 );
        setTitle( "Yard Block " + YardPresentationUtils.getBlockNameFromStore( blockGkey ) );
        setDestination( DestinationEnum.OVERLAPPED );

        List<Long> blockGkeys = new ArrayList<>();
        blockGkeys.add( blockGkey );
        // The one-key list goes into the "source" attribute, not through setSource.
        setAttribute( "source", blockGkeys );

        if( inArguments == null ) {
            inArguments = new HashMap<>();
        }
        // Here the resize flag travels in the argument map rather than as a command attribute.
        inArguments.put( "allowDialogResize", Boolean.TRUE );

        return super.execute( inArguments );
    }

    @Override
    public Object createComponents( @Nullable Map<String, Object> inAttributes ) {
        // The cache check comes at component creation, after the title and destination are already
        // set.
        if( !YardPresentationUtils.checkIfLivePositionableCacheIsReady( true )) {
            LogUtils.forceLogAtDebug( LOGGER, this.getClass().getName() + " failed to initialize as the cache is not ready" );
            return null;
        }
        return super.createComponents( inAttributes );
    }

    private static final Logger LOGGER = Logger.getLogger(OpenYardBlockInWindowCommand.class);
}
