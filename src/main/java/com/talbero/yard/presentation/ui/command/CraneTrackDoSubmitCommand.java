/*
 * Supplies the normal save step for crane tracks on top of DefaultBinDoSubmitCommand. An existing
 * key is updated through updateCraneTrack. Without a key, a track is created under the plan from
 * "trackPlanGkey", with the centerline taken from the request attributes. The resulting key
 * becomes the response's return value, and exceptions are registered instead of thrown.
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
 * Command to save crane track line.
 */
public class CraneTrackDoSubmitCommand extends DefaultBinDoSubmitCommand {

	public CraneTrackDoSubmitCommand() {
	}


	@Override
	protected BizResponse doNormalSave(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,
	                                   FieldChanges inOutFieldChanges) {

		BizResponse response = new BizResponse();

		try {
			Serializable trackGkey = null;
			UserContext userContext = FrameworkPresentationUtils.getUserContext();
			MessageCollector mc = response.getMessageCollector();
			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

			// A non-null key means the track exists, so only the submitted changes are sent.
			if (inEntityGkey != null) {
				trackGkey = yardBizFacade.updateCraneTrack(userContext, mc, inEntityGkey, inOutFieldChanges);
			} else {
				Serializable trackPlanGkey = (Serializable) inAttrs.get("trackPlanGkey");

				// The centerline is read and set only on create. A missing attribute records a
				// null centerline.
				Geometry lineString = (Geometry) inAttrs.get(BinField.ABN_CENTERLINE.getFieldId());

				inOutFieldChanges.setFieldChange(BinField.ABN_CENTERLINE, lineString);
				trackGkey = yardBizFacade.createCraneTrack(userContext, mc, trackPlanGkey, inOutFieldChanges);
			}

			// Skipped when an exception was thrown, so the return value then stays unset.
			response.setReturnValue(trackGkey);
		} catch (Exception e) {
			response.registerExceptions(e);
		}

		return response;
	}
}
