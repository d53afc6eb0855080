/*
 * Saves a berth marker's anchored location. The marker key is read from the name-and-type lookup
 * field in the submitted changes. A fresh change set holding only the location point from the
 * request attributes is built. The generic CRUD delegate then updates the "BerthMarker" entity
 * with that set.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.Map;

/**
 * Command executed on berth marker anchor update.
 */
public class AnchorBerthMarkerDoSubmitCommand implements IDoSubmitCommand {
	public AnchorBerthMarkerDoSubmitCommand() {
	}

	public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,
							   FieldChanges inOutFieldChanges) {
		BizResponse bizResponse = new BizResponse();

		// The target marker is the value picked in the lookup field, not inEntityGkey, which this
		// method never reads.
		Serializable markerGkey = (Serializable) inOutFieldChanges.getFieldChange(YardBizMetafield.BHM_NAME_AND_TYPE_LOV).getNewValue();

		// Only the location goes into the new set, so other edits in inOutFieldChanges are not
		// saved here. With no location attribute, the update is sent with an empty set.
		FieldChanges fcs = new FieldChanges();
		Geometry markerLocation = (Point) inAttrs.get(YardField.BHM_LOCATION.getFieldId());
		if (markerLocation != null) {
			fcs.setFieldChange(YardField.BHM_LOCATION, markerLocation);
		}

		RequestContext rc = PresentationContextUtils.getRequestContext();
		CrudBizDelegate crudDelegate = (CrudBizDelegate) rc.getBean("crudBizDelegate");
		// The delegate's response replaces the empty one created at the start, so its messages and
		// results are what the caller sees.
		bizResponse = crudDelegate.requestUpdate(rc, "BerthMarker", markerGkey, fcs);

		return bizResponse;
	}

	public void dispose() {
	}
}
