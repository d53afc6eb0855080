/*
 * Imports stack-block elements into StackBlock entities by extending the yard-block import.
 * parseBin creates the stack block by name in the yard bin model the element refers to.
 * parseBinElement lets the superclass parse the shared attributes first, then assigns the RTG
 * lane, replaces an invalid footprint polygon, and copies each optional stack-block attribute with
 * a setter matched to the field's type. Attribute names come from SnxStackBlockBase, the constants
 * the exporter also writes.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.yard.YardField;

import org.jdom.Element;

public class SnxStackBlockImporter extends AbstractYardBlockImporter implements SnxStackBlockBase {
	
	@Override
	protected void parseBinElement(Element inElement, AbstractBin inBin) throws BizViolation {
		super.parseBinElement(inElement, inBin);
		// The bin arrives typed as AbstractBin; HibernateApi's downcast returns it as a StackBlock
		// so the stack-block setters can be called.
		StackBlock stackBlock = (StackBlock) HibernateApi.getInstance().downcast(inBin, StackBlock.class);
		String laneName = getOptionalAttributeString(inElement, A_STKBLK_RTG_LANE_NAME, null);
		// A missing or empty lane name gives null, so the lane is set to null; otherwise the lane
		// is found or created as a bin group under the block's parent bin, so a lane name R1
		// reuses an existing R1 group there.
		BinGroup rtgLane = laneName != null && !laneName.isEmpty() ? BinGroup.findOrCreateBinGroup(stackBlock.getAbnParentBin(), laneName) : null;
		stackBlock.setStkblkRtgLane(rtgLane);
		// A block without a polygon is left untouched; the convex hull contains every point of the
		// original, so the footprint is kept but may grow to fill in concave parts.
		if (stackBlock.getAbnPolygon() != null && !stackBlock.getAbnPolygon().isValid()) {
			// replace an invalid polygon with its convex hull
			stackBlock.updateBinPolygon(stackBlock.getAbnPolygon().convexHull());
		}

		// String attributes use setOptionalProperty, while the groups below use long, double and
		// boolean setters so each value is converted to its field's type.
		setOptionalProperty(inElement, A_STKBLK_GEOMETRY_ROTATION_POINT, inBin, YardField.STKBLK_GEOMETRY_ROTATION_POINT);
		setOptionalProperty(inElement, A_STKBLK_GRID_ANCHOR, inBin, YardField.STKBLK_GRID_ANCHOR);
		setOptionalProperty(inElement, A_STKBLK_VEHICLE_PROXIMITY_BOUNDS, inBin, YardField.STKBLK_VEHICLE_PROXIMITY_BOUNDS);
		setOptionalProperty(inElement, A_STKBLK_VEHICLE_TRAVEL_AXIS, inBin, YardField.STKBLK_VEHICLE_TRAVEL_AXIS);
		setOptionalProperty(inElement, A_STKBLK_DIRECTION, inBin, YardField.STKBLK_DIRECTION);
		setOptionalLongProperty(inElement, A_STKBLK_PIXELS_STACK_LENGTH, inBin, YardField.STKBLK_PIXELS_STACK_LENGTH);
		setOptionalLongProperty(inElement, A_STKBLK_PIXELS_STACK_WIDTH, inBin, YardField.STKBLK_PIXELS_STACK_WIDTH);
		setOptionalLongProperty(inElement, A_STKBLK_PIXELS_BETWEEN, inBin, YardField.STKBLK_PIXELS_BETWEEN);

		setOptionalDoubleProperty(inElement, A_STKBLK_GEOMETRY_ROTATION, inBin, YardField.STKBLK_GEOMETRY_ROTATION);
		setOptionalDoubleProperty(inElement, A_STKBLK_GRID_ROTATION, inBin, YardField.STKBLK_GRID_ROTATION);
		setOptionalDoubleProperty(inElement, A_STKBLK_MAX_HEIGHT_CM, inBin, YardField.STKBLK_MAX_HEIGHT_CM);
		setOptionalDoubleProperty(inElement, A_STKBLK_DEFAULT_ROW_SPACING_CM, inBin, YardField.STKBLK_DEFAULT_ROW_SPACING_CM);
		setOptionalDoubleProperty(inElement, A_STKBLK_DEFAULT_COL_SPACING_CM, inBin, YardField.STKBLK_DEFAULT_COL_SPACING_CM);
		setOptionalDoubleProperty(inElement, A_STKBLK_DEFAULT_ROW_WIDTH_CM, inBin, YardField.STKBLK_DEFAULT_ROW_WIDTH_CM);
		setOptionalDoubleProperty(inElement, A_STKBLK_DEFAULT_COL_WIDTH_CM, inBin, YardField.STKBLK_DEFAULT_COL_WIDTH_CM);

		setOptionalBooleanProperty(inElement, A_STKBLK_INVERT_X, inBin, YardField.STKBLK_INVERT_X);
		setOptionalBooleanProperty(inElement, A_STKBLK_INVERT_Y, inBin, YardField.STKBLK_INVERT_Y);
		setOptionalBooleanProperty(inElement, A_STKBLK_ROTATE_90, inBin, YardField.STKBLK_ROTATE90);
		setOptionalBooleanProperty(inElement, A_STKBLK_INVERT_SCAN_X, inBin, YardField.STKBLK_INVERT_SCAN_X);
		setOptionalBooleanProperty(inElement, A_STKBLK_INVERT_SCAN_Y, inBin, YardField.STKBLK_INVERT_SCAN_Y);
		setOptionalBooleanProperty(inElement, A_STKBLK_COMPRESS_SCAN, inBin, YardField.STKBLK_COMPRESS_SCAN);
		setOptionalBooleanProperty(inElement, A_STKBLK_GRID_EXTENDS_EAST, inBin, YardField.STKBLK_GRID_EXTENDS_EAST);
		setOptionalBooleanProperty(inElement, A_STKBLK_GRID_EXTENDS_NORTH, inBin, YardField.STKBLK_GRID_EXTENDS_NORTH);
		setOptionalBooleanProperty(inElement, A_STKBLK_SORT_LOGICAL, inBin, YardField.STKBLK_SORT_LOGICAL);
		setOptionalBooleanProperty(inElement, A_STKBLK_40S_EXTENDS_ASCENDING, inBin, YardField.STKBLK40S_EXTEND_ASCENDING);
	}

	@Override
	protected AbstractBin parseBin(Element inElement) throws BizViolation {
		// The block name comes from the required name attribute, and getYardBinModel resolves the
		// yard bin model the new block is created in.
		String blckCode = getRequiredAttributeStringValue(inElement, "name");
		StackBlock stackBlock = StackBlock.createStackBlock(getYardBinModel(inElement), blckCode);
		return stackBlock;
	}
}
