/*
 * Applies a new geodetic anchor to a yard block. Only the anchor longitude, latitude and
 * orientation are copied into a fresh change set. The block's sub type then picks the path. Stack
 * blocks are saved through createOrUpdateStackBlock with the yard model key and the x and y
 * attributes, then have their geometries regenerated. Other blocks are updated as "AbstractBin"
 * through the generic CRUD delegate, with the polygon added when the request carries one.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.Map;

/**
 * Command executed on yard block anchor update.
 */
public class AnchorYardBlockDoSubmitCommand implements IDoSubmitCommand {
	public AnchorYardBlockDoSubmitCommand() {
	}

	public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,
							   FieldChanges inOutFieldChanges) {
		BizResponse bizResponse = new BizResponse();
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

		// The block key comes from the bin lookup field; inEntityGkey is not read.
		Serializable blockGkey = (Serializable) inOutFieldChanges.getFieldChange(YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV).getNewValue();

		UserContext uc = FrameworkPresentationUtils.getUserContext();
		// Each of the three anchor fields is expected in inOutFieldChanges, since getNewValue is
		// called on each lookup result directly. Any other submitted edits are not carried over.
		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, inOutFieldChanges.getFieldChange(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE).getNewValue());
		fieldChanges.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, inOutFieldChanges.getFieldChange(BinField.ABN_GEODETIC_ANCHOR_LATITUDE).getNewValue());
		fieldChanges.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION, inOutFieldChanges.getFieldChange(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION).getNewValue());

		String binSubType = (String) inAttrs.get(BinField.ABN_SUB_TYPE.getFieldId());
		// The sub type string is matched against the StackBlock type rather than compared to a
		// fixed value.
		if (AbstractBin.isBinSubTypeInstanceOf(binSubType, StackBlock.class)) {
			// The "x" and "y" attributes are cast to Double, so they must be Double or null.
			yardBizFacade.createOrUpdateStackBlock(uc, bizResponse.getMessageCollector(), (Serializable) inAttrs.get("yardModelGkey"), blockGkey,
					fieldChanges, (Double) inAttrs.get("x"), (Double) inAttrs.get("y"));

			// Regeneration follows the save and is called whatever messages the save left in the
			// collector.
			yardBizFacade.regenerateGeometriesForStackBlock(uc, bizResponse.getMessageCollector(), blockGkey);
		} else {
			// The polygon is only present when it was modified.
			Polygon polygon = (Polygon) inAttrs.get(BinField.ABN_POLYGON.getFieldId());
			if (polygon != null) {
				fieldChanges.setFieldChange(BinField.ABN_POLYGON, polygon);
			}
			RequestContext rc = PresentationContextUtils.getRequestContext();
			CrudBizDelegate crudDelegate = (CrudBizDelegate) rc.getBean("crudBizDelegate");
			// Here the delegate's response replaces the original one. The stack-block branch
			// instead returns the original response, filled through its collector.
			bizResponse = crudDelegate.requestUpdate(rc, "AbstractBin", blockGkey, fieldChanges);
		}

		return bizResponse;
	}

	public void dispose() {
	}
}
