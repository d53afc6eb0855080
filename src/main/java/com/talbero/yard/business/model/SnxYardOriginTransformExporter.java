/*
 * Exports YardOriginTransform rows as "yard-origin-transform" elements. createScalarQuery selects
 * the owning bin model's name and the transform's id, description, both coordinate pairs and
 * rotation angle. createOneEntityElement then copies each of those fields onto its attribute, so
 * the two methods list the same fields. The life-cycle state field is handed over separately
 * through getLifeCycleStateField.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * This exports an instance of YardOriginTransform.
 *
 */

public class SnxYardOriginTransformExporter extends AbstractSnxXmlExporter implements SnxYardOriginTransformBase {

	public SnxYardOriginTransformExporter() {
		super(null, null);
	}

	protected DomainQuery createScalarQuery() {
		DomainQuery dq = QueryUtils.createDomainQuery("YardOriginTransform").addDqField(YARD_MODEL_NAME);
		dq.addDqField(YardField.XYSHIFT_ID).addDqField(YardField.XYSHIFT_DESCRIPTION);
		dq.addDqField(YardField.XYSHIFT_X_COORD).addDqField(YardField.XYSHIFT_Y_COORD);
		dq.addDqField(YardField.XYSHIFT_SPATIAL_X_COORD).addDqField(YardField.XYSHIFT_SPATIAL_Y_COORD);
		dq.addDqField(YardField.XYSHIFT_ROTATION_ANGLE_DEG);
		return dq;
	}
	
	protected Element createOneEntityElement() {
		Element e = createElement(E_YARD_ORIGIN_TRANSFORM);
		// The attribute is spelled out literally here; the importer reads the same
		// "yard-model-code" name.
		setAttributeFromField(e, "yard-model-code", YARD_MODEL_NAME);
		setAttributeFromField(e, A_ID, YardField.XYSHIFT_ID);
		setAttributeFromField(e, A_DESCRIPTION, YardField.XYSHIFT_DESCRIPTION);
		setAttributeFromField(e, A_X_COORD, YardField.XYSHIFT_X_COORD);
		setAttributeFromField(e, A_Y_COORD, YardField.XYSHIFT_Y_COORD);
		setAttributeFromField(e, A_SPATIAL_X_COORD, YardField.XYSHIFT_SPATIAL_X_COORD);
		setAttributeFromField(e, A_SPATIAL_Y_COORD, YardField.XYSHIFT_SPATIAL_Y_COORD);
		setAttributeFromField(e, A_ROTATION_ANGLE_DEG, YardField.XYSHIFT_ROTATION_ANGLE_DEG);
		return e;
	}
	
	/**
	 * Gives the superclass the field that holds each transform's life-cycle state.
	 */
	protected MetafieldId getLifeCycleStateField() {
		return YardField.XYSHIFT_LIFE_CYCLE_STATE;
	}

	/**
	 * Compound path from the transform's bin model to that model's name. The export therefore
	 * carries a name, which is what the importer resolves through getYardBinModel.
	 */
	private static final MetafieldId YARD_MODEL_NAME
		= MetafieldIdFactory.getCompoundMetafieldId(YardField.XYSHIFT_BIN_MODEL, BinField.ABN_NAME);
}
