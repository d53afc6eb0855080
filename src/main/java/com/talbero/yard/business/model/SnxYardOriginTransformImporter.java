/*
 * Converts one SNX yard origin transform element into a saved YardOriginTransform. Only the id
 * attribute is recorded as the identifier. The yard-model-code must name an existing bin model, or
 * an invalid-value error is thrown before any entity is built. Id and description are then read as
 * required strings, both coordinate pairs and the rotation angle as required doubles, and
 * life-cycle state as optional.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.yard.YardField;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Converts an ESNX YardOriginTransform into a YardOriginTransform entity.
 *
 */
public class SnxYardOriginTransformImporter extends AbstractSnxEntityImporter implements SnxYardOriginTransformBase {

	public void parseElement(Element inElement) throws BizViolation {
		List<String> identifierAttributes = new ArrayList<String>();
		identifierAttributes.add(A_ID);
		recordIdentifier(inElement, identifierAttributes);

		String ybmCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
		YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(ybmCode);
		// A null model means the code matched nothing; the import fails here rather than saving a
		// transform with no model.
		if (yardBinModel == null) {
			throw invalidValue("yard-model-code", ybmCode);
		}
		
		YardOriginTransform points = new YardOriginTransform();
		points.setXyshiftBinModel(yardBinModel);
		setRequiredStringProperty(inElement, A_ID, points, YardField.XYSHIFT_ID);
		setRequiredStringProperty(inElement, A_DESCRIPTION, points, YardField.XYSHIFT_DESCRIPTION);
		setRequiredDoubleProperty(inElement, A_X_COORD, points, YardField.XYSHIFT_X_COORD);
		setRequiredDoubleProperty(inElement, A_Y_COORD, points, YardField.XYSHIFT_Y_COORD);
		setRequiredDoubleProperty(inElement, A_SPATIAL_X_COORD, points, YardField.XYSHIFT_SPATIAL_X_COORD);
		setRequiredDoubleProperty(inElement, A_SPATIAL_Y_COORD, points, YardField.XYSHIFT_SPATIAL_Y_COORD);
		setRequiredDoubleProperty(inElement, A_ROTATION_ANGLE_DEG, points, YardField.XYSHIFT_ROTATION_ANGLE_DEG);
		setOptionalProperty(inElement, "life-cycle-state", points, YardField.XYSHIFT_LIFE_CYCLE_STATE);
		// The save is reached only after every setter above has returned.
		HibernateApi.getInstance().save(points);
	}
}
