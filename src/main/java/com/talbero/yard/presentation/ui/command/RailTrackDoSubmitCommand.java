/*
 * Saves rail tracks through the yard biz facade when DefaultBinDoSubmitCommand.execute takes the
 * normal, non clone path. Clones still use the inherited deep copy, and the conversion of block
 * code to bin name in handleBinName runs only on that clone path. The saved track gkey is set as
 * the response's return value, and exceptions are registered on the response instead of being
 * thrown.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.Map;

/**
 * Saves rail tracks through the yard biz facade
 *
 */
@SuppressWarnings({"serial"})
public class RailTrackDoSubmitCommand extends DefaultBinDoSubmitCommand {

	/**
	 * Create or update a rail track
	 * @param inAttrs attrs
	 * @param inEntityName entity name
	 * @param inEntityGkey entity gkey
	 * @param inOutFieldChanges field changes
	 * @return biz response
	 */
	@Override
	protected BizResponse doNormalSave(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,
									   FieldChanges inOutFieldChanges) {
		BizResponse response = new BizResponse();
		try {
			Serializable trackGkey = null;
			UserContext userContext = FrameworkPresentationUtils.getUserContext();
			MessageCollector mc = response.getMessageCollector();
			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			if (inEntityGkey != null) {
				trackGkey = yardBizFacade.updateRailTrack(userContext, mc, inEntityGkey, inOutFieldChanges);
			} else {
				// A create takes its track plan gkey and its centerline geometry from the attrs
				// rather than from the form fields. The centerline is therefore copied into the
				// field changes before the facade call.
				Serializable trackPlanGkey = (Serializable) inAttrs.get("trackPlanGkey");
				Geometry lineString = (Geometry) inAttrs.get(BinField.ABN_CENTERLINE.getFieldId());
				inOutFieldChanges.setFieldChange(BinField.ABN_CENTERLINE, lineString);
				// inEntityGkey is null on this branch, so the entityGkey attribute is passed to
				// the facade as the ABN_GKEY field change. Both writes change the caller's
				// inOutFieldChanges.
				Serializable railTrackGkey = (Serializable) inAttrs.get("entityGkey");
				inOutFieldChanges.setFieldChange(BinField.ABN_GKEY, railTrackGkey);
				trackGkey = yardBizFacade.createOrUpdateRailTrack(userContext, mc, trackPlanGkey, inOutFieldChanges);
			}
			response.setReturnValue(trackGkey);
		} catch (Exception e) {
			response.registerExceptions(e);
		}
		return response;
	}
}
