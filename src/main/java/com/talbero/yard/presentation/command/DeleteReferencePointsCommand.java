/*
 * Confirms and then removes the reference points of a whole yard model, identified by the
 * "yardModelGkey" argument rather than by an entity key. getTitle supplies the translated command
 * title from the request's message translator. createComponents opens a Yes/No question whose
 * callback calls the yard business facade, shows a dialog if the message collector holds errors,
 * and notifies an optional close listener. Unlike the other delete commands here, the question
 * carries no message arguments, and the collector is created inside the callback, so each
 * confirmation gets a fresh one.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class DeleteReferencePointsCommand extends AbstractNoUiCommand {

    @Override
    public String getTitle() {
        // The title is looked up on each call through the current request context, so it is
        // translated for whichever request asks for it.
        final RequestContext rc = PresentationContextUtils.getRequestContext();
        final MessageTranslator translator = rc.getMessageTranslator();
        return translator.getMessage(YardPropertyKeys.LABEL_DELETE_REFERENCE_POINTS);
    }

    @Override
    public Object createComponents(final Map<String, Object> inArguments) {
        final Serializable yardModelKey = (Serializable) inArguments.get("yardModelGkey");
        final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");
        // The same label key used by getTitle serves as the dialog title, so the window title and
        // the command title stay in step.
        OptionDialog.showQuestion(YardPropertyKeys.LABEL_DELETE_REFERENCE_POINTS_YESNO,
                YardPropertyKeys.LABEL_DELETE_REFERENCE_POINTS, new AbstractCarinaOptionCommand() {
                    @Override
                    protected void safeExecute(final ButtonType inOption) {
                        // Only an explicit YES deletes; null or any other button leaves the model
                        // untouched and the listener uncalled.
                        if (inOption != null && inOption.equals(ButtonType.YES)) {
                            final UserContext userContext = FrameworkPresentationUtils.getUserContext();
                            final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                            IYardBizFacade bizFacade = (IYardBizFacade) PortalApplicationContext
                                    .getBean("yardBizFacade");
                            bizFacade.deleteYardMapReferencePoints(userContext, mc, yardModelKey, true);
                            if (mc.hasError()) {
                                MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                            }
                            // The listener fires whether or not errors were collected, so the
                            // caller is told after a failed delete as well.
                            if (eventListener != null) {
                                eventListener.actionPerformed(new CarinaUIEvent(inOption));
                            }
                        }
                    }
                });
        return null;
    }
}
