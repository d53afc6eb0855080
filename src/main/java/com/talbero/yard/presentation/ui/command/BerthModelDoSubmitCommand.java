/*
 * Creates or updates a berth model through the yard facade and returns its key in a CrudResult.
 * Any exception is caught and registered on the response rather than thrown to the caller.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

/**
 * Command executed on berth model create or update.
 */
public class BerthModelDoSubmitCommand implements IDoSubmitCommand {
	public BerthModelDoSubmitCommand() {
	}

	public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,
							   FieldChanges inOutFieldChanges) {
		BizResponse response = new BizResponse();

		try {
			UserContext uc = FrameworkPresentationUtils.getUserContext();
			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

			// One facade call serves both create and update, receiving inEntityGkey as given.
			Serializable berthModelGkey = yardBizFacade.createOrUpdateBerthModel(uc, response.getMessageCollector(), inEntityGkey, inOutFieldChanges);

			// A CrudResult is added on both create and update, holding whatever key the facade
			// returned.
			CrudResult result = new CrudResult();
			result.setNewInstanceKey(berthModelGkey);
			response.addCrudResult(result);
		} catch (Exception e) {
			// The bean lookup sits inside the try too, so its failure also lands on the response,
			// and no CrudResult is added.
			response.registerExceptions(e);
		}

		return response;
	}

	public void dispose() {
	}
}
