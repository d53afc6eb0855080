/*
 * Exports stack blocks as stack-block elements by extending the yard-block export.
 * addBinSubClassFieldsToDq adds the stack-block fields to the query, and
 * appendBinSubClassAttributes copies each fetched value onto the element under a name from
 * SnxStackBlockBase. Both call the superclass first, so the shared yard-block data is queried and
 * written before the stack-block additions. The RTG lane is exported by its name through a
 * compound field, not as a reference.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;

import org.jdom.Element;

public class SnxStackBlockExporter extends AbstractYardBlockExporter implements SnxStackBlockBase {
	@Override
	protected void addBinSubClassFieldsToDq(DomainQuery inDq) {
		super.addBinSubClassFieldsToDq(inDq);
		// Adds each stack-block field that appendBinSubClassAttributes writes, including the
		// compound RTG lane name, so adding an attribute there means adding its field here.
		inDq.addDqField(YardField.STKBLK40S_EXTEND_ASCENDING).addDqField(YardField.STKBLK_COMPRESS_SCAN)
			.addDqField(YardField.STKBLK_DEFAULT_COL_SPACING_CM).addDqField(YardField.STKBLK_DEFAULT_ROW_SPACING_CM)
			.addDqField(YardField.STKBLK_DIRECTION).addDqField(YardField.STKBLK_VEHICLE_TRAVEL_AXIS)
			.addDqField(YardField.STKBLK_VEHICLE_PROXIMITY_BOUNDS).addDqField(YardField.STKBLK_SORT_LOGICAL)
				.addDqField(YardCompoundField.STKBLK_RTG_LANE_NAME)
			.addDqField(YardField.STKBLK_ROTATE90).addDqField(YardField.STKBLK_PIXELS_STACK_WIDTH)
			.addDqField(YardField.STKBLK_PIXELS_BETWEEN).addDqField(YardField.STKBLK_PIXELS_STACK_LENGTH)
			.addDqField(YardField.STKBLK_MAX_HEIGHT_CM).addDqField(YardField.STKBLK_INVERT_Y)
			.addDqField(YardField.STKBLK_INVERT_X).addDqField(YardField.STKBLK_INVERT_SCAN_X)
			.addDqField(YardField.STKBLK_INVERT_SCAN_Y).addDqField(YardField.STKBLK_GRID_ROTATION).addDqField(YardField.STKBLK_GRID_EXTENDS_NORTH)
			.addDqField(YardField.STKBLK_GRID_ANCHOR).addDqField(YardField.STKBLK_GRID_EXTENDS_EAST).addDqField(YardField.STKBLK_GEOMETRY_ROTATION)
			.addDqField(YardField.STKBLK_GEOMETRY_ROTATION_POINT).addDqField(YardField.STKBLK_DEFAULT_ROW_WIDTH_CM).addDqField(YardField.STKBLK_DEFAULT_COL_WIDTH_CM);
	}
	
	@Override
	protected String getBinEntityName() {
		// Entity name the query runs against; getBinElementName supplies the separate XML element
		// name, StackBlock here versus stack-block there.
		return "StackBlock";
	}

	@Override
	protected void appendBinSubClassAttributes(Element inBinElement) {
		super.appendBinSubClassAttributes(inBinElement);
		// The lane name attribute is set even when the lane name is null.
		String laneName = (String) getProperty(YardCompoundField.STKBLK_RTG_LANE_NAME);
		// The lane is written by name, which lets the importer find or create the lane group from
		// this string alone.
		setAttribute(inBinElement, A_STKBLK_RTG_LANE_NAME, laneName == null ? null : laneName);
		// Each remaining attribute copies one queried stack-block field under its
		// SnxStackBlockBase name; the importer parses them back by the same names with string,
		// long, double or boolean setters.
		setAttributeFromField(inBinElement, A_STKBLK_40S_EXTENDS_ASCENDING, YardField.STKBLK40S_EXTEND_ASCENDING);
		setAttributeFromField(inBinElement, A_STKBLK_COMPRESS_SCAN, YardField.STKBLK_COMPRESS_SCAN);
		setAttributeFromField(inBinElement, A_STKBLK_DEFAULT_COL_SPACING_CM, YardField.STKBLK_DEFAULT_COL_SPACING_CM);
		setAttributeFromField(inBinElement, A_STKBLK_DEFAULT_COL_WIDTH_CM, YardField.STKBLK_DEFAULT_COL_WIDTH_CM);
		setAttributeFromField(inBinElement, A_STKBLK_DEFAULT_ROW_SPACING_CM, YardField.STKBLK_DEFAULT_ROW_SPACING_CM);
		setAttributeFromField(inBinElement, A_STKBLK_DEFAULT_ROW_WIDTH_CM, YardField.STKBLK_DEFAULT_ROW_WIDTH_CM);
		setAttributeFromField(inBinElement, A_STKBLK_DIRECTION, YardField.STKBLK_DIRECTION);
		setAttributeFromField(inBinElement, A_STKBLK_GEOMETRY_ROTATION, YardField.STKBLK_GEOMETRY_ROTATION);
		setAttributeFromField(inBinElement, A_STKBLK_GEOMETRY_ROTATION_POINT, YardField.STKBLK_GEOMETRY_ROTATION_POINT);
		setAttributeFromField(inBinElement, A_STKBLK_GRID_ANCHOR, YardField.STKBLK_GRID_ANCHOR);
		setAttributeFromField(inBinElement, A_STKBLK_GRID_EXTENDS_EAST, YardField.STKBLK_GRID_EXTENDS_EAST);
		setAttributeFromField(inBinElement, A_STKBLK_GRID_EXTENDS_NORTH, YardField.STKBLK_GRID_EXTENDS_NORTH);
		setAttributeFromField(inBinElement, A_STKBLK_GRID_ROTATION, YardField.STKBLK_GRID_ROTATION);
		setAttributeFromField(inBinElement, A_STKBLK_INVERT_SCAN_X, YardField.STKBLK_INVERT_SCAN_X);
		setAttributeFromField(inBinElement, A_STKBLK_INVERT_SCAN_Y, YardField.STKBLK_INVERT_SCAN_Y);
		setAttributeFromField(inBinElement, A_STKBLK_INVERT_X, YardField.STKBLK_INVERT_X);
		setAttributeFromField(inBinElement, A_STKBLK_INVERT_Y, YardField.STKBLK_INVERT_Y);
		setAttributeFromField(inBinElement, A_STKBLK_MAX_HEIGHT_CM, YardField.STKBLK_MAX_HEIGHT_CM);
		setAttributeFromField(inBinElement, A_STKBLK_PIXELS_BETWEEN, YardField.STKBLK_PIXELS_BETWEEN);
		setAttributeFromField(inBinElement, A_STKBLK_PIXELS_STACK_LENGTH, YardField.STKBLK_PIXELS_STACK_LENGTH);
		setAttributeFromField(inBinElement, A_STKBLK_PIXELS_STACK_WIDTH, YardField.STKBLK_PIXELS_STACK_WIDTH);
		setAttributeFromField(inBinElement, A_STKBLK_GRID_ROTATION, YardField.STKBLK_GRID_ROTATION);
		setAttributeFromField(inBinElement, A_STKBLK_SORT_LOGICAL, YardField.STKBLK_SORT_LOGICAL);
		setAttributeFromField(inBinElement, A_STKBLK_ROTATE_90, YardField.STKBLK_ROTATE90);
		setAttributeFromField(inBinElement, A_STKBLK_VEHICLE_PROXIMITY_BOUNDS, YardField.STKBLK_VEHICLE_PROXIMITY_BOUNDS);
		setAttributeFromField(inBinElement, A_STKBLK_VEHICLE_TRAVEL_AXIS, YardField.STKBLK_VEHICLE_TRAVEL_AXIS);
	}

	@Override
	protected String getBinElementName() {
		// Uses the shared constant, so the element name is kept in one place with the stack-block
		// attribute names.
		return E_STACK_BLOCK;
	}
}
