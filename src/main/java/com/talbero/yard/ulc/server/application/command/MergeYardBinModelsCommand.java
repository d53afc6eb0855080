/*
 * Without opening any view of its own, assigns a yard model to a yard and regenerates the data
 * derived from it. The keys come from the arguments map. If the yard already has a current model,
 * the selected model is merged into it; otherwise a deep copy of the selected model is made. The
 * resulting model is compiled and saved on the yard, a berths text file is generated and saved,
 * stack statuses and allowed move kinds are cleaned up, and exchange areas are loaded. Each step
 * runs only after every earlier one succeeded: the first error is shown in a dialog and ends the
 * chain, and every path returns null.
 */
package com.talbero.yard.ulc.server.application.command;

import com.talbero.argo.ArgoField;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardUtils;
import com.talbero.yard.business.api.YardBinOwnedEntitiesFilterFactory;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;

public class MergeYardBinModelsCommand extends AbstractNoUiCommand{

	/**
	 * "entityGkey" is read as the yard's current model key (null when there is none),
	 * "yardModelGkey" as the selected model, and the owning-yard field id as the yard key.
	 */
	public Object createComponents(Map<String, Object> inArguments){
		UserContext userContext = FrameworkPresentationUtils.getUserContext();
		Serializable yardsCurrentYardModelGkey = (Serializable)inArguments.get("entityGkey");
		Serializable yardModelGkey = (Serializable)inArguments.get("yardModelGkey");
		Serializable yardGkey = (Serializable)inArguments.get(YardField.YRDMDL_OWNING_YARD.getFieldId());
		IYardUtils yardUtils = (IYardUtils)Roastery.getBean("yardUtils");
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		//Ask the server to merge the selected yard model into the yard's current one, or to copy it.
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		Serializable yardModelToUse = null;
		// One filter decides which bin-owned entities take part, and it is shared by the merge and
		// the copy branch.
		IBinOwnedEntitiesFilter binOwnedEntitiesFilter = YardBinOwnedEntitiesFilterFactory.createYardModelFilter();
		BizResponse response;
		// For example, with current key 10 and selected key 20, model 20 is merged into 10 and 10
		// is used. With no current key, model 20 is deep-copied and the key of the new copy is
		// used.
		if (yardsCurrentYardModelGkey != null){
			yardUtils.mergeBinIntoOtherBin(userContext, mc, yardModelGkey, yardsCurrentYardModelGkey, binOwnedEntitiesFilter, null);
			if (mc.hasError()){
				MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
				return null;
			}
			yardModelToUse = yardsCurrentYardModelGkey;
		}
		else{
			yardModelToUse = yardUtils.createDeepBinCopy(userContext, mc, yardModelGkey, new FieldChanges(), null, binOwnedEntitiesFilter);
			if (mc.hasError()){
				MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
				return null;
			}
		}
		// Covers a copy that returns null without putting an error in the collector; it stops
		// before anything is written to the yard.
		if (yardModelToUse == null){
			LOGGER.error("Variable yardModelToUse is null! Could not merge or create a yard model?");
			return null;
		}
		
		// Compile the yard file for the chosen yard model
		byte[] compiledYardFile = yardBizFacade.generateCompiledYardFileForYardModel(userContext, mc, yardModelToUse);
		if (mc.hasError()){
			MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
			return null;
		}
		
		//Now update the Yard with the new yardModelGkey. Then save the yard.
		FieldChanges fcs = new FieldChanges();
		// The compiled file and the model key go to the yard in a single update request.
		fcs.setFieldChange(ArgoField.YRD_COMPILED_YARD, compiledYardFile);
		fcs.setFieldChange(ArgoField.YRD_BIN_MODEL, yardModelToUse);
		
		response = CrudDelegate.requestUpdate(userContext, "Yard", yardGkey, fcs);
		if (response.hasError()){
			MessageDialog.showMessageDialog(response, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
			return null;
		}
		
		// Generated only after the yard update succeeded, and saved in a second, separate update.
		byte[] berthTextFile = yardBizFacade.generateBerthsTextFileForYard(userContext, mc, yardGkey);
		if (mc.hasError()){
			MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
			return null;
		}
		
		// Save the Berth text file
		fcs = new FieldChanges();
		fcs.setFieldChange(ArgoField.YRD_BERTH_TEXT_FILE, berthTextFile);
		response = CrudDelegate.requestUpdate(userContext, "Yard", yardGkey, fcs);
		if (response.hasError()){
			MessageDialog.showMessageDialog(response, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
			return null;
		}
		// This cleanup receives only the user context, not the yard or model key.
		response = yardUtils.cleanupStackStatusesAndMoveKindsAllowed(userContext);
		if (response.hasError()){
			MessageDialog.showMessageDialog(response, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
			return null;
		}
		// The exchange-area load is a named business request whose only parameter is the yard key.
		BizRequest request = new BizRequest(userContext);
		request.setParameter(ArgoField.YRD_GKEY.getFieldId(), yardGkey);
		response = CrudDelegate.executeBizRequest(request, "argLoadExchangeAreasFromYardModel");
		if (response.hasError()){
			MessageDialog.showMessageDialog(response, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
			return null;
		}
		return null;
	}

	@SuppressWarnings("unused")
	private String formatMessages(MessageCollector inMc){
		return YardEditorUtils.stripMessages(inMc, 2500);
	}
	
    private static final Logger LOGGER = Logger.getLogger(MergeYardBinModelsCommand.class);

}
