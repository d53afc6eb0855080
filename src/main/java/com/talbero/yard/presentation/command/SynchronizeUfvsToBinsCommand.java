package com.talbero.yard.presentation.command;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommandOverride;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;

/**
 * Synchronizes the bins on unit facility visits and work instructions with their slot names
 * for the yard of the current user context.
 */
public class SynchronizeUfvsToBinsCommand extends VariformUiCommandOverride {

	/* (non-Javadoc)
	 * @see com.talbero.framework.presentation.command.VariformUiCommandOverride#execute(java.lang.String, java.io.Serializable[])
	 */
	@Override
	public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
		// The selected entity and keys are ignored; the sync always covers the whole yard of the
		// current user context.
		IYardBizFacade bizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		UserContext userContext = FrameworkPresentationUtils.getUserContext();
		// Messages are collected but never displayed, so the user gets no feedback from this
		// command.
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		bizFacade.synchBinsOnUFVsAndWisWithSlotNames(userContext, mc, ContextHelper.getYardKey(userContext));
	}
}
