/*
 * Saves a bin coordinate detail through the yard facade. It updates when an entity key is given
 * and adds a new one when it is not. The resulting key is put in the response's return value, and
 * exceptions are registered on the response instead of thrown.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

/**
 * Command executed on coordinate detail update.
 */
public class BinCoordinateDetailDoSubmitCommand implements IDoSubmitCommand {
	public BinCoordinateDetailDoSubmitCommand() {
	}

	public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,
							   FieldChanges inOutFieldChanges) {
		BizResponse response = new BizResponse();

		try {
			UserContext uc = FrameworkPresentationUtils.getUserContext();
			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

			// A null key means the form holds a new record; any other key names an existing one.
			if (inEntityGkey != null) {
				// Both facade calls get null as their third argument.
				inEntityGkey = yardBizFacade.updateBinCoordinateDetail(uc, response.getMessageCollector(), null, inEntityGkey, inOutFieldChanges);
			} else {
				inEntityGkey = yardBizFacade.addBinCoordinateDetail(uc, response.getMessageCollector(), null, inOutFieldChanges);
			}

			// The parameter was reassigned above, so the return value is what the facade returned,
			// not the key passed in.
			response.setReturnValue(inEntityGkey);
		} catch (Exception e) {
			// On an exception the return value is never set.
			response.registerExceptions(e);
		}

		return response;
	}

	public void dispose() {
	}
}
