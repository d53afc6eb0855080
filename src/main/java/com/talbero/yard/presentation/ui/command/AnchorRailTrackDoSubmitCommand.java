/*
 * Saves a rail track's anchored centerline through the yard facade's anchorRailTrack. It writes
 * the centerline geometry from the request attributes into the caller's change set and reads the
 * track key from the bin lookup field. Unlike the crane track variant, it leaves the lookup entry
 * in the set it passes on.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.Map;

/**
 * Command executed on rail track anchor update.
 */
public class AnchorRailTrackDoSubmitCommand implements IDoSubmitCommand {
	public AnchorRailTrackDoSubmitCommand() {
	}

	public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,
							   FieldChanges inOutFieldChanges) {
		BizResponse bizResponse = new BizResponse();
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		UserContext uc = FrameworkPresentationUtils.getUserContext();

		Geometry trackCenterLine = (Geometry) inAttrs.get(BinField.ABN_CENTERLINE.getFieldId());
		// A missing attribute still records a change, with a null centerline.
		inOutFieldChanges.setFieldChange(BinField.ABN_CENTERLINE, trackCenterLine);

		// The lookup entry stays in inOutFieldChanges and travels to anchorRailTrack along with
		// the other changes.
		Serializable trackGkey = (Serializable) inOutFieldChanges.getFieldChange(YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV).getNewValue();

		// The facade reports only through the collector, so the empty response carries its
		// messages back.
		yardBizFacade.anchorRailTrack(uc, bizResponse.getMessageCollector(), trackGkey, inOutFieldChanges);

		return bizResponse;
	}

	public void dispose() {
	}
}
