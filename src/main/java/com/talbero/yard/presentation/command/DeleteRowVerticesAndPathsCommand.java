/*
 * Deletes the row vertices and paths tied to one block bin path at once, with no confirmation
 * dialog, through the yard business facade. createComponents reads the entity key and optional
 * close listener from the arguments, calls the facade with a new message collector, and notifies
 * the listener. Only then does it show an error dialog if the collector holds errors, and it
 * returns null.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class DeleteRowVerticesAndPathsCommand extends AbstractNoUiCommand {

    @Override
    public Object createComponents(Map<String, Object> inArguments) {
        final Serializable blockBinPathGkey = (Serializable) inArguments.get("entityGkey");
        final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");
        final MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        final UserContext userContext = FrameworkPresentationUtils.getUserContext();
        final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        yardBizFacade.deleteRowVerticesAndPathsUsingBlockBinPath(userContext, mc, blockBinPathGkey);

        if (eventListener != null) {
            // The event source here is the command itself rather than a button, and the listener
            // is told before any error dialog is shown, so it runs on failure too.
            eventListener.actionPerformed(new CarinaUIEvent(this));
        }

        if (mc.hasError()) {
            MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
        }

        return null;
    }
}
