/*
 * Saves a non stack block through the yard biz facade instead of the generic submit. The inherited
 * execute calls doNormalSave only when the clone attribute is not true, so clones still go through
 * the deep copy in DefaultBinDoSubmitCommand. The yard model gkey comes from the attrs or, failing
 * that, from the parent bin value in the field changes.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.spatial.BinField;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * doSubmit for non stack blocks to divert to the appropriate bizlogic
 *
 */
@SuppressWarnings("serial")
public class NonStackBlockDoSubmitCommand extends DefaultBinDoSubmitCommand {

	@Override
	protected BizResponse doNormalSave(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,
									   FieldChanges inOutFieldChanges) {
		BizResponse bizResponse = new BizResponse();
		final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		// An explicit yardModelGkey attribute wins and the parent bin change is only a fallback;
		// if neither is set, the facade receives null.
		Serializable yardModelGkey = (Serializable) inAttrs.get("yardModelGkey");
		if (yardModelGkey == null) {
			yardModelGkey = getYardModelGkey(inOutFieldChanges);
		}
		Serializable createdOrSavedGkey = yardBizFacade.createOrUpdateNonStackBlock(FrameworkPresentationUtils.getUserContext(),
				bizResponse.getMessageCollector(), yardModelGkey, inEntityGkey, inOutFieldChanges);
		// A null inEntityGkey means a create, so only then is the new key registered as a
		// CrudResult. An update returns a response with no crud result, and any errors stay in its
		// message collector.
		if (inEntityGkey == null && createdOrSavedGkey != null) { // new entity created
			CrudResult cr = new CrudResult();
			cr.registerNewInstanceKey(createdOrSavedGkey);
			bizResponse.addCrudResult(cr);
		}
		return bizResponse;
	}

	/**
	 * Get yard model gkey from field changes
	 * @param inFieldChanges fields changes
	 * @return yard model gkey
	 */
	@Nullable
	private Serializable getYardModelGkey(FieldChanges inFieldChanges) {
		if (inFieldChanges.hasFieldChange(BinField.ABN_PARENT_BIN)) {
			return (Serializable) inFieldChanges.getFieldChange(BinField.ABN_PARENT_BIN).getNewValue();
		}
		return null;
	}
}
