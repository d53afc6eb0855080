/*
 * Saves a crane track's anchored centerline through the yard business facade. The centerline
 * geometry from the request attributes is written into the caller's change set. The track key is
 * taken from the bin lookup field, and that lookup entry is removed before the set goes to
 * updateCraneTrack. Problems reach the caller through the response's message collector.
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
 * Command executed on crane track anchor update.
 */
public class AnchorCraneTrackDoSubmitCommand implements IDoSubmitCommand {
	public AnchorCraneTrackDoSubmitCommand() {
	}

	public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,
							   FieldChanges inOutFieldChanges) {
		BizResponse bizResponse = new BizResponse();
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		UserContext uc = FrameworkPresentationUtils.getUserContext();

		Geometry trackCenterLine = (Geometry) inAttrs.get(BinField.ABN_CENTERLINE.getFieldId());
		// The change is set even when the attribute is absent, in which case a null centerline is
		// recorded.
		inOutFieldChanges.setFieldChange(BinField.ABN_CENTERLINE, trackCenterLine);

		Serializable trackGkey = (Serializable) inOutFieldChanges.getFieldChange(YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV).getNewValue();
		// The key is read before the entry is removed. The removal mutates the caller's set, which
		// the caller sees after this returns.
		inOutFieldChanges.removeFieldChange(YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV);

		// The facade's return value is not used; only the collected messages come back in the
		// response.
		yardBizFacade.updateCraneTrack(uc, bizResponse.getMessageCollector(), trackGkey, inOutFieldChanges);

		return bizResponse;
	}

	public void dispose() {
	}
}
