/*
 * Builds one YardMapReferencePoint from an SNX element and saves it through Hibernate. The
 * element's map x and y coordinates together are recorded as its identifier. Its yard-model-code
 * is then resolved to a bin model, and an unknown code throws before any entity is created. The
 * spatial and map coordinate pairs are read as required doubles and life-cycle state as an
 * optional property, all before the save.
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
 * Class to support YardMapReferencePoint SNX import.
 */
public class SnxYardMapReferencePointImporter extends AbstractSnxEntityImporter implements SnxYardMapReferencePointBase {

	public void parseElement(Element inElement) throws BizViolation {
		// The map coordinate pair, not the spatial pair, is what identifies this element.
		List<String> identifierAttributes = new ArrayList<String>();
		identifierAttributes.add("map-x-coord");
		identifierAttributes.add("map-y-coord");
		recordIdentifier(inElement, identifierAttributes);

		String ybmCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
		YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(ybmCode);
		// An unresolved model code stops the import with an invalid-value error, so no half-built
		// point is saved.
		if (yardBinModel == null) {
			throw invalidValue("yard-model-code", ybmCode);
		}

		YardMapReferencePoint points = new YardMapReferencePoint();
		points.setYmrpBinModel(yardBinModel);
		setRequiredDoubleProperty(inElement, "spatial-x-coord", points,YardField.YMRP_SPATIAL_X_COORD);
		setRequiredDoubleProperty(inElement, "spatial-y-coord", points,YardField.YMRP_SPATIAL_Y_COORD);
		setRequiredDoubleProperty(inElement, "map-x-coord", points,YardField.YMRP_MAP_X_COORD);
		setRequiredDoubleProperty(inElement, "map-y-coord", points,YardField.YMRP_MAP_Y_COORD);
		setOptionalProperty(inElement, "life-cycle-state", points, YardField.YMRP_LIFE_CYCLE_STATE);
		HibernateApi.getInstance().save(points);
	}
}
