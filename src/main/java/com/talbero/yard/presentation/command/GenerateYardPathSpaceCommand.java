/*
 * Runs path-space generation for one yard model on the yard business facade, then notifies an
 * optional close listener and shows the collected messages in a dialog. Each run uses a fresh
 * message collector. If the facade added nothing to it, an info message saying generation is done
 * is added, so the dialog never opens empty. Returns null because no components are created.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

/**
 * Generates the path spaces of a yard model and reports the outcome in a message dialog.
 */
public class GenerateYardPathSpaceCommand extends AbstractNoUiCommand {

	/** {@inheritDoc} */
	@Override
	public Object createComponents(Map<String, Object> inArguments) {
		UserContext userContext = FrameworkPresentationUtils.getUserContext();
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		// The gkey comes from the "yardModelGkey" argument, while the other yard commands read
		// "entityGkey". It is passed to the facade without a null check.
		Serializable yardModelGkey = (Serializable) inArguments
				.get("yardModelGkey");
		// The close listener is read from the command's own attributes through getAttribute, not
		// from the arguments map.
		ICarinaEventListener eventListener = (ICarinaEventListener) getAttribute(
				"closeListener");
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext
				.getBean("yardBizFacade");
		yardBizFacade.generateYardPathSpaces(userContext, mc, yardModelGkey);
		// The listener fires before the dialog is shown, so it runs whether or not generation
		// reported messages.
		if (eventListener != null) {
			eventListener.actionPerformed(new CarinaUIEvent(this));
		}
		// Any collected message, whatever its level, suppresses the success note.
		if (!mc.containsMessage()) {
			mc.appendMessage(MessageLevel.INFO,
			                 YardPropertyKeys.PATH_SPACE_GENERATION_DONE,
			                 null, null);
		}
		MessageDialog.showMessageDialog(mc, null,
		                                YardPropertyKeys.LABEL_GENERATE_PATH_SPACES);
		return null;
	}
	
}
