/*
 * Opens the yard plan graphic variform in an overlapped window for one plan key. All the work
 * happens in createComponents, after the live positionable cache check. An empty source is first
 * filled with the bin model key that the argo facade reports for the user's yard. The first key
 * then becomes the one-element "source" attribute, and the plan name from YardUtils forms the
 * title.
 */
package com.talbero.ngpc.presentation.command;

import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.MessageCollectorWrapperException;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.ngpc.zk.YardUtils;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 *
 * Opens the YARD_PLAN_GRAPHIC variform in an overlapped window.
 * Gets the yardGkey from the source containing the yardGkey and passes this to the VariformDefinition.
 * If source has no yardGkey then get the bin model gkey of the active yard
 */

public class OpenYardPlanInWindowCommand  extends VariformUiCommand{

    public OpenYardPlanInWindowCommand( ) {
        super( "YARD_PLAN_GRAPHIC" );
    }

    @Override
    public Object createComponents( @Nullable Map<String, Object> inAttributes ) {
        if( !YardPresentationUtils.checkIfLivePositionableCacheIsReady( true )) {
            LogUtils.forceLogAtDebug( LOGGER, this.getClass().getName() + " failed to initialize as the cache is not ready" );
            return null;
        }
        List<Serializable> sources = getSource();
        // This fallback runs only when nothing is selected, and it appends to the list returned by
        // getSource.
        if( sources.isEmpty() ) {
            UserContext userContext = FrameworkPresentationUtils.getUserContext();
            MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

            IArgoBizFacade argoBizFacade = (IArgoBizFacade) PortalApplicationContext.getBean( "argoBizFacade" );
            // The facade reports problems through messageCollector rather than by throwing.
            Serializable activeYardGkey = argoBizFacade.getBinModelGkeyForYard( userContext, messageCollector );
            // Any collected error is logged and rethrown wrapped, so no window is built and the
            // source is not extended.
            if( messageCollector.hasError() ) {
                LOGGER.error( messageCollector.toLoggableString( FrameworkPresentationUtils.getUserContext() ) );
                throw new MessageCollectorWrapperException( messageCollector );
            }
            sources.add( activeYardGkey );
        }
        // The source is now non-empty, so get(0) succeeds, and any further keys are ignored.
        Long planGkey = (Long) sources.get( 0 );
        List<Long> planGkeys = new ArrayList<>();
        planGkeys.add( planGkey );
        setAttribute( "source", planGkeys );
        // The title is set here, during component creation, rather than in execute.
        setTitle( "Yard Plan " + YardUtils.getYardPlanName( planGkey ) );
        setDestination( DestinationEnum.OVERLAPPED );
        return super.createComponents(inAttributes );
    }

    private static final Logger LOGGER = Logger.getLogger( OpenYardPlanInWindowCommand.class);

}
