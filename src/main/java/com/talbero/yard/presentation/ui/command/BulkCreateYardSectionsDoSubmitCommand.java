/*
 * Hands the submitted changes to the yard facade to create or update the yard sections of one
 * stack block. The block key comes from the "masterRefFieldValue" attribute. Results come back
 * only as messages in the response's collector.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

/**
 * This command creates or updates the yard sections for a given stackBlock.
 */
public class BulkCreateYardSectionsDoSubmitCommand implements IDoSubmitCommand {

	public BulkCreateYardSectionsDoSubmitCommand() {
	}

	public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,
							   FieldChanges inOutFieldChanges) {

		BizResponse bizResponse = new BizResponse();
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		// inEntityName and inEntityGkey are not used; the block is named by the master reference
		// value.
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(FrameworkPresentationUtils.getUserContext(), bizResponse.getMessageCollector(),
				(Serializable) inAttrs.get("masterRefFieldValue"), inOutFieldChanges);

		return bizResponse;
	}

	public void dispose() {
	}
}
