package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.ProgressBarEnabledCommand;
import com.talbero.framework.presentation.ui.TextDialog;
import com.talbero.framework.presentation.ui.command.DefaultSubmitCommand;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardUtils;
import com.talbero.yard.business.api.YardBinOwnedEntitiesFilterFactory;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.BinModelObjCopier;
import com.talbero.yard.presentation.YardEditorUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Default modification submit for any bin entity.
 */
@SuppressWarnings("serial")
public class DefaultBinDoSubmitCommand extends DefaultSubmitCommand {

	/**
	 * Override to perform save of (any) bin type.
	 */
	@Override
	public BizResponse execute(Map<String, Object> inAttrs,
							   String inEntityName,
							   Serializable inEntityGkey,
							   FieldChanges inOutFieldChanges) {

		// Only a Boolean TRUE under "clone" takes the copy path; a missing key, FALSE or any other
		// value falls back to an ordinary save of the edited entity.
		boolean isClone = inAttrs.get("clone") != null && Boolean.TRUE.equals(inAttrs.get("clone"));
		if (!isClone) {
			return doNormalSave(inAttrs, inEntityName, inEntityGkey, inOutFieldChanges);
		}

		// The source bin comes from "entityPrimaryKeys" first and from the "source" list only when
		// that array is absent; an empty list leaves the key null.
		Serializable[] primaryKeys = (Serializable[]) inAttrs.get("entityPrimaryKeys");
		if (primaryKeys == null) {
			List<Serializable> primaryKeyList = (List<Serializable>) inAttrs.get("source");
			if (primaryKeyList != null && !primaryKeyList.isEmpty()) {
				primaryKeys = primaryKeyList.toArray(new Serializable[primaryKeyList.size()]);
			}
		}
		Serializable sourceBinGkey = null;
		// Only the first key is copied, so selecting several bins still yields a single clone.
		if (primaryKeys != null && primaryKeys.length > 0) {
			sourceBinGkey = primaryKeys[0];
		}

		BizResponse saveResponse = new BizResponse();
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		// The copy gets fresh field changes holding just the new values, so renaming the bin name
		// below never alters the caller's field changes.
		FieldChanges fcs = new FieldChanges();
		for (MetafieldId field : inOutFieldChanges.getFieldIds()) {
			fcs.setFieldChange(field, inOutFieldChanges.getFieldChange(field).getNewValue());
		}
		UserContext userContext = FrameworkPresentationUtils.getUserContext();
		IYardUtils yardUtils = (IYardUtils) Roastery.getBean("yardUtils");

		// This must run before the copy so a rail track clone is created under its computed bin
		// name rather than the raw block code.
		handleBinName(inEntityName, sourceBinGkey, mc, fcs);

		String entityId = (String) inAttrs.get("entityId");
		IBinOwnedEntitiesFilter binOwnedEntitiesFilter = getBinOwnedEntitiesFilter(entityId);

		Number dx = (Number) inAttrs.get("x");
		Number dy = (Number) inAttrs.get("y");

		// A missing "progressBarEnabled" counts as false, which keeps the unboxing in the test
		// below from failing on null.
		Boolean progressBarEnabled = (Boolean) inAttrs.get("progressBarEnabled") == null
				? Boolean.FALSE : (Boolean) inAttrs.get("progressBarEnabled");

		if (!progressBarEnabled) {
			deepBinCopy(inAttrs, sourceBinGkey, saveResponse, mc, fcs, userContext, yardUtils,
					binOwnedEntitiesFilter, dx, dy);
		} else {
			deepBinCopyProgressBarEnabled(inAttrs, sourceBinGkey, saveResponse, mc, fcs, userContext,
					yardUtils, binOwnedEntitiesFilter, dx, dy);
		}

		// On the progress bar path this response stays empty; errors from that path are shown in a
		// dialog rather than returned.
		return saveResponse;
	}

	/**
	 * Perform the deep copy without a progress bar
	 *
	 * @param inAttrs     attrs for the task
	 * @param inSourceBinGkey source
	 * @param inSaveResponse biz response
	 * @param inMc           message collector
	 * @param inFcs          field changes
	 * @param inUserContext  user context
	 * @param inYardUtils    yard utils
	 * @param inBinOwnedEntitiesFilter filter for the entities copied with the bin
	 * @param inXCoordNewLocation x coordinate to move the copy to, may be null
	 * @param inYCoordNewLocation y coordinate to move the copy to, may be null
	 */
	private void deepBinCopy(Map<String, Object> inAttrs, Serializable inSourceBinGkey, BizResponse inSaveResponse,
							 MessageCollector inMc, FieldChanges inFcs, UserContext inUserContext,
							 IYardUtils inYardUtils, IBinOwnedEntitiesFilter inBinOwnedEntitiesFilter,
							 Number inXCoordNewLocation, Number inYCoordNewLocation) {

		// A null key means the copy was not created; the reasons are left in the message
		// collector.
		Serializable createdCopyGkey = inYardUtils.createDeepBinCopy(inUserContext, inMc, inSourceBinGkey,
				inFcs, null, inBinOwnedEntitiesFilter);

		if (createdCopyGkey != null) {
			CrudResult cr = new CrudResult();
			cr.registerNewInstanceKey(createdCopyGkey);
			inSaveResponse.addCrudResult(cr);
		}

		//if xcoord and ycoord are not null, then perform a move operation.
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		// The move runs only when both coordinates are given, no error has been collected and a
		// copy exists, so a failed or partial clone is never moved.
		if (inXCoordNewLocation != null && inYCoordNewLocation != null && !inMc.hasError() && createdCopyGkey != null) {
			yardBizFacade.moveBinAndDescendants(inUserContext, inMc, createdCopyGkey, inXCoordNewLocation.doubleValue(),
					inYCoordNewLocation.doubleValue());
		}

		// Errors are reported after the move so that failures from either step reach the user.
		handleErrors(inSaveResponse.getMessageCollector(), inMc, createdCopyGkey);
	}

	/**
	 * Perform the deep copy with a progress bar
	 *
	 * @param inAttrs     attrs for the task
	 * @param inSourceBinGkey bin source
	 * @param inSaveResponse biz response
	 * @param inMc           message collector
	 * @param inFcs          field changes
	 * @param inUserContext  user context
	 * @param inYardUtils    yard utils
	 * @param inBinOwnedEntitiesFilter filter for the entities copied with the bin
	 * @param inXCoordNewLocation x coordinate to move the copy to, may be null
	 * @param inYCoordNewLocation y coordinate to move the copy to, may be null
	 */
	private void deepBinCopyProgressBarEnabled(Map<String, Object> inAttrs, Serializable inSourceBinGkey, BizResponse inSaveResponse,
											   MessageCollector inMc, FieldChanges inFcs, UserContext inUserContext,
											   IYardUtils inYardUtils, IBinOwnedEntitiesFilter inBinOwnedEntitiesFilter,
											   Number inXCoordNewLocation, Number inYCoordNewLocation) {

		// The copier does the copy and the optional move itself, so the coordinates go to it
		// instead of to a separate move call.
		final BinModelObjCopier binModelObjCopier = new BinModelObjCopier(
				inSourceBinGkey, inBinOwnedEntitiesFilter, inFcs, inXCoordNewLocation, inYCoordNewLocation);
		Map<String, Object> params = new HashMap<String, Object>();
		IBaseCommand command = new ProgressBarEnabledCommand() {
			@Override
			protected void onFinish() {
				// Messages are read from the copier's own collector, not from the collector passed
				// in, which this path leaves unused.
				MessageCollector messageCollector = binModelObjCopier.getMessageCollector();
				if (messageCollector.hasError()) {
					showMessages(messageCollector);
				}
			}
		};
		params.put("carinaObservable", binModelObjCopier);
		params.put("title", YardPropertyKeys.LABEL_CLONING_YARD_BIN_MODEL);
		try {
			command.execute(params);
		} catch (Exception e) {
			// Checked failures from the progress command are rethrown unchecked as a business
			// failure.
			throw BizFailure.wrap(e);
		}
	}

	/**
	 * Whatever default behavior you want, override as desired.
	 *
	 * @param inAttrs         - attributes of this operation
	 * @param inEntityName    - name of the underlying entity for this operation
	 * @param inEntityGkey    - GKey of that entity for this operation
	 * @param inOutFieldChanges - field changes for the operation.
	 * @return BizResponse
	 */
	protected BizResponse doNormalSave(Map<String, Object> inAttrs,
									   String inEntityName,
									   Serializable inEntityGkey,
									   FieldChanges inOutFieldChanges) {
		return super.execute(inAttrs, inEntityName, inEntityGkey, inOutFieldChanges);
	}

	/**
	 * For RailTracks, the field is blockcode.  but we save it as binname
	 * @param inEntityName entity name
	 * @param inSourceBinGkey source bin gkey
	 * @param inMc messages
	 * @param inOutFieldChanges fcs
	 */
	private static void handleBinName(String inEntityName, Serializable inSourceBinGkey, MessageCollector inMc,
									  FieldChanges inOutFieldChanges) {
		// Only a rail track whose name changed is renamed; the new name is computed from the
		// source bin's parent and the entered block code.
		if ("RailTrack".equals(inEntityName) && inOutFieldChanges.hasFieldChange(BinField.ABN_NAME)) {
			Serializable parentGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(inEntityName,
					inSourceBinGkey, BinField.ABN_PARENT_BIN);
			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			UserContext userContext = FrameworkPresentationUtils.getUserContext();
			String blockCode = (String) inOutFieldChanges.getFieldChange(BinField.ABN_NAME).getNewValue();
			String binName = yardBizFacade.computeTrackBinName(userContext, inMc, parentGkey, blockCode);
			inOutFieldChanges.setFieldChange(BinField.ABN_NAME, binName);
		}
	}

	/**
	 * Get the filter of bin owned entities for the given bin entity
	 *
	 * @param inBinEntityId Needed for creating the right filter
	 * @return filter of the entities owned by the bin
	 */
	private static IBinOwnedEntitiesFilter getBinOwnedEntitiesFilter(String inBinEntityId) {
		// Entity ids other than Berth, StackBlock and NonStackBlock, including null, get the
		// default filter.
		IBinOwnedEntitiesFilter binOwnedEntitiesFilter = null;
		if ("Berth".equals(inBinEntityId)) {
			binOwnedEntitiesFilter = YardBinOwnedEntitiesFilterFactory.createBerthFilter();
		} else if ("StackBlock".equals(inBinEntityId)) {
			binOwnedEntitiesFilter = YardBinOwnedEntitiesFilterFactory.createStackBlockFilter();
		} else if ("NonStackBlock".equals(inBinEntityId)) {
			binOwnedEntitiesFilter = YardBinOwnedEntitiesFilterFactory.createNonStackBlockFilter();
		} else {
			binOwnedEntitiesFilter = YardBinOwnedEntitiesFilterFactory.createDefaultFilter();
		}

		return binOwnedEntitiesFilter;
	}

	/**
	 * Handles error appending from the internal message collector to the main collector.
	 *
	 * @param inResultMc - collector from which messages will be to user
	 * @param inMessageCollector - internal collector
	 * @param inNewBinGkey - id of the newly created model, will be null if an error occured during creation
	 */
	private void handleErrors(MessageCollector inResultMc, MessageCollector inMessageCollector, Serializable inNewBinGkey) {
		// With no copy, the collected errors alone are reported; with a copy, a severe "completed
		// with errors" note comes first. Without errors nothing is appended.
		if (inNewBinGkey == null && inMessageCollector.hasError()) {
			MessageCollectorUtils.appendMessages(inResultMc, inMessageCollector);
		} else if (inNewBinGkey != null && inMessageCollector.hasError()) {
			inResultMc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.BIN_CLONING_COMPLETED_WITH_ERRORS, null, null);
			MessageCollectorUtils.appendMessages(inResultMc, inMessageCollector);
		}
	}

	/**
	 * Show a modal dialog containing any messages
	 */
	private void showMessages(MessageCollector inMc) {
		// The dialog needs a request context; without one the messages are only logged as missing
		// context and the user sees nothing.
		if (PresentationContextUtils.getRequestContext() != null) {
			TextDialog.show(YardPropertyKeys.YARD_MODEL_CLONING_FAILED, formatMessages(inMc), false, null, true, null);
		} else {
			LOGGER.error("PresentationContextUtils.getRequestContext() is null");
		}
	}

	/**
	 * Get formatted messages from a message collector, stripped to a limited length.
	 *
	 * @param inMc - message collector
	 * @return String - messages from the collector
	 */
	private String formatMessages(MessageCollector inMc) {
		final StringBuilder messages = new StringBuilder();
		// Messages are cut to 2500 characters so a long list does not overflow the dialog.
		messages.append(YardEditorUtils.stripMessages(inMc, 2500));
		return messages.toString();
	}

	private static final Logger LOGGER = Logger.getLogger(DefaultBinDoSubmitCommand.class);
}
