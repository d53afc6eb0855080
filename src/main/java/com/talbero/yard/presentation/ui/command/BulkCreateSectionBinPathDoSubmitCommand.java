/*
 * Generates row vertices and paths from a yard block bin path. Submitted new values are copied
 * into a separate form set. The bin path's owner bin is then looked up. When there is one, that
 * stack block's geometries are regenerated first, and a failure there shows an error dialog and
 * returns that regeneration response. Otherwise createRowVerticesAndPathsUsingBlockBinPath runs
 * with the bin path key, the form set and the yard model key.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.ValueObject;
import com.talbero.yard.YardField;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * This command creates row vertices and paths for a given yard block bin path.
 */
public class BulkCreateSectionBinPathDoSubmitCommand implements IDoSubmitCommand {

	public BulkCreateSectionBinPathDoSubmitCommand() {
	}

	public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,
	                           FieldChanges inOutFieldChanges) {

		BizResponse response = new BizResponse();
		// The bin path key comes from the "yardBinPathGkey" attribute, not inEntityGkey.
		// inEntityName is still used as the entity type when the owner is looked up.
		Serializable blockBinPathGkey = (Serializable) inAttrs.get("yardBinPathGkey");
		UserContext userContext = FrameworkPresentationUtils.getUserContext();
		IYardBizFacade bizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

		// Only new values are copied, so the facade gets a set detached from the caller's.
		FieldChanges formFieldChanges = new FieldChanges();
		for (MetafieldId fieldId : inOutFieldChanges.getFieldIds()) {
			formFieldChanges.setFieldChange(fieldId, inOutFieldChanges.getFieldChange(fieldId).getNewValue());
		}

		Serializable yardModelGkey = (Serializable) inAttrs.get("yardModelGkey");

		// Regenerate the owner stack block's geometries first, if the bin path has an owner block.
		Serializable stackBlockGkey = getOwnerBlockGkey(inEntityName, blockBinPathGkey);
		if (stackBlockGkey != null) {
			// A separate response keeps regeneration errors apart from the main one. On success
			// its messages are dropped.
			BizResponse regenGeometryBizResponse = new BizResponse();
			// The response itself is passed here, whereas the later call gets a message collector.
			bizFacade.regenerateGeometriesForStackBlock(userContext, regenGeometryBizResponse, stackBlockGkey);
			if (regenGeometryBizResponse.hasError()) {
				// The dialog is shown from the command itself, before the failing response is
				// returned.
				MessageDialog.showMessageDialog(regenGeometryBizResponse,
						FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
						FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
				return regenGeometryBizResponse;
			}
		}
		// Reached only when there is no owner block or its regeneration collected no error.
		bizFacade.createRowVerticesAndPathsUsingBlockBinPath(userContext, response.getMessageCollector(), blockBinPathGkey,
				formFieldChanges, yardModelGkey);
		return response;
	}

	public void dispose() {
	}

	/**
	 * Reads just the owner bin field of the given entity, so the returned key is null when that
	 * field is empty. The retrieved value object is used without a null check.
	 */
	@Nullable
	private Serializable getOwnerBlockGkey(String inEntityName, Serializable inPrimaryKey) {
		Serializable stackBlockGkey = null;
		UserContext userContext = FrameworkPresentationUtils.getUserContext();
		String desiredField = YardField.BPH_OWNER_BIN.getFieldId();
		ValueObject vo = CrudDelegate.retrieveValueObjectForEntity(userContext,
				inEntityName, inPrimaryKey, new String[]{desiredField});
		stackBlockGkey = (Serializable) vo.getFieldValue(desiredField);
		return stackBlockGkey;
	}
}
