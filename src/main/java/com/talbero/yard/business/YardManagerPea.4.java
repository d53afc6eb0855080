package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.StackBlock;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class YardManagerPea extends BaseSessionPea implements IYardManager {

	/**
	 * Sets the default geometries for the given stack block based on the block's default widths and spacings.
	 * These geometries are updated for the block and all its sections and stacks.
	 */
	@Override
	public void setDefaultGeometriesForStackBlock(StackBlock inStackBlock){

		HibernateApi hibernateApi = HibernateApi.getInstance();

		//Get and validate attributes like slot('col') width, row width, row spacing and column spacing
		Double rowWidthCm = inStackBlock.getStkblkDefaultRowWidthCm();
		Double colWidthCm = inStackBlock.getStkblkDefaultColWidthCm();
		Double rowSpacingCm = inStackBlock.getStkblkDefaultRowSpacingCm();
		Double colSpacingCm = inStackBlock.getStkblkDefaultColSpacingCm();
		// Each missing default ends the method with a severe message and no geometry updated. Only
		// the first missing field is reported.
		if (rowWidthCm == null) {
			Object[] parms = { YardField.STKBLK_DEFAULT_ROW_WIDTH_CM.getFieldId(), null };
			ContextHelper.getThreadMessageCollector().appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
			return;
		}
		if (colWidthCm == null) {
			Object[] parms = { YardField.STKBLK_DEFAULT_COL_WIDTH_CM.getFieldId(), null };
			ContextHelper.getThreadMessageCollector().appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
			return;
		}
		if (rowSpacingCm == null) {
			Object[] parms = { YardField.STKBLK_DEFAULT_ROW_SPACING_CM.getFieldId(), null };
			ContextHelper.getThreadMessageCollector().appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
			return;
		}
		if (colSpacingCm == null) {
			Object[] parms = { YardField.STKBLK_DEFAULT_COL_SPACING_CM.getFieldId(), null };
			ContextHelper.getThreadMessageCollector().appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
			return;
		}

		//Validate the block polygon
		Geometry polygon = inStackBlock.getAbnPolygon();
		if (polygon == null) {
			Object[] parms = { BinField.ABN_POLYGON.getFieldId(), null };
			ContextHelper.getThreadMessageCollector().appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
			return;
		}

		// So we start w/ a rectangle/polygon encompassing the block in a normalized grid,
		// and compute the geometries of all of its children in that same grid coord system.
		// Then we add the rotation to all of the children, after this.
		GeometryFactory gf = new GeometryFactory();
		Double gridAngle = inStackBlock.getStkblkGeometryRotation();
		Point rotationPoint = (Point) inStackBlock.getStkblkGeometryRotationPoint(); // could be null if no rotation

		AffineTransformation rotation = null; // default to none
		AffineTransformation inverseRotation = null;
		// Rotation is applied only when both the angle and the rotation point are set. Otherwise
		// geometries are computed and saved unrotated.
		if (gridAngle != null && rotationPoint != null) {
			rotation = AffineTransformation.rotationInstance(gridAngle, rotationPoint.getX(), rotationPoint.getY());
			inverseRotation = AffineTransformation.rotationInstance(-gridAngle, rotationPoint.getX(), rotationPoint.getY());
		}

		// un-rotate the polygon, and get other objects we need for un-rotating
		Geometry blockGeometry = createClone(polygon);
		// Works on a clone so the un-rotation never alters the block's stored polygon. All child
		// geometry is laid out in this un-rotated grid, and the rotation is applied again only
		// when the results are saved.
		transformGeometry(blockGeometry, inverseRotation);
		Envelope blockEnvelope = blockGeometry.getEnvelopeInternal();
		Coordinate blockLeftBottom = new Coordinate(blockEnvelope.getMinX(), blockEnvelope.getMinY());

		//Get the sections owned by the block in the STOWAGE_CONTAINERS bin context
		List<AbstractBin> sectionAbns = inStackBlock.findOwnedBins(BinContext.findBinContext("STOWAGE_CONTAINERS"));
		// A block with no sections returns here without updating any geometry.
		if(sectionAbns.isEmpty()) {
			return;
		}
		//Sort the sections based on RowIndex in ascending order
		sectionAbns.sort(new AbstractSection.RowIndexComparator());
		DomainQuery dq = getStackBlockLastRowDq(inStackBlock.getAbnGkey());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// A block with no row or column index falls back to 0, so the offsets below measure from
		// index 0.
		long maxRowIdx = qr.getTotalResultCount() > 0 && qr.getValue(0, BlockField.ASN_ROW_INDEX) != null ? (Long) qr.getValue(0, BlockField.ASN_ROW_INDEX) : 0L;

		dq = getStackBlockLastColumnDq(inStackBlock.getAbnGkey());
		qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		long maxColumnIdx = qr.getTotalResultCount() > 0 && qr.getValue(0, BlockField.AST_COL_INDEX) != null ? (Long) qr.getValue(0, BlockField.AST_COL_INDEX) : 0L;

		dq = getStackBlockFirstRowDq(inStackBlock.getAbnGkey());
		qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		long minRowIdx = qr.getTotalResultCount() > 0 && qr.getValue(0, BlockField.ASN_ROW_INDEX) != null ? (Long) qr.getValue(0, BlockField.ASN_ROW_INDEX) : 0L;

		dq = getStackBlockFirstColumnDq(inStackBlock.getAbnGkey());
		qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		long minColumnIdx = qr.getTotalResultCount() > 0 && qr.getValue(0, BlockField.AST_COL_INDEX) != null ? (Long) qr.getValue(0, BlockField.AST_COL_INDEX) : 0L;

		double currentX = 0d;
		double currentY = 0d;
		double previousX = 0d;
		double previousY = 0d;
		boolean syncYardOrientation = YardConfig.MATCH_YE_IMAGE_TO_PREVIEW.isOn(ContextHelper.getThreadUserContext());

		// For calculating spacing for stack
		long previousColumnIndex = 0L;
		Map<Long, Geometry> currentSectionRowSpacePolygons = new HashMap<>();
		Map<Long, Geometry> nextSectionRowSpacePolygons = new HashMap<>();

		// This is one entry per possible stack plus one for the block. Example: rows 1 to 3 and
		// columns 1 to 4 give 1 + 3 * 4 = 13. Section entries can grow the map past this.
		int capacity = Long.valueOf(1L + ((maxRowIdx - minRowIdx + 1L) * (maxColumnIdx - minColumnIdx + 1L))).intValue();

		Map<Serializable, Geometry> binGeometries = new HashMap<>(capacity);
		Double reefColSpace = colSpacingCm;
		Double noOfSlotsToSpace = 1.0;

		// When the config is non-empty, it must hold at least two entries: the slot count first,
		// then the spacing.
		List<Double> reefSpaceConfig = getReeferSpaceConfig();
		if (!reefSpaceConfig.isEmpty()) {
			noOfSlotsToSpace = reefSpaceConfig.get(0);
			reefColSpace = reefSpaceConfig.get(1);
		}

		// Starts from an empty polygon so that each union adds to it. It stays empty if no section
		// yields any stack.
		Geometry blockPolygon = gf.createPolygon(gf.createLinearRing(new Coordinate[0]), null);
		for (AbstractBin sectionAbn : sectionAbns) {
			// Reset for every section, so the first stack of a section never gets column spacing
			// toward the last stack of the previous section.
			boolean isNewRow = true;

			AbstractSection section = (AbstractSection)HibernateApi.getInstance().downcast(sectionAbn, AbstractSection.class);

			if (syncYardOrientation) {
				// With the orientation flag on, rows run along Y with the highest row index at the
				// bottom. Example: maxRowIdx 5, row 3, width 1200, spacing 100 gives y = bottom +
				// 2 * 1300 = bottom + 2600. With the flag off, rows run along X starting from
				// minRowIdx.
				currentY = blockLeftBottom.y + (maxRowIdx - section.getAsnRowIndex()) * rowWidthCm + (maxRowIdx - section.getAsnRowIndex()) * rowSpacingCm;
				previousY = currentY;
			} else {

				currentX = blockLeftBottom.x + (section.getAsnRowIndex() - minRowIdx) * rowWidthCm + (section.getAsnRowIndex() - minRowIdx) * rowSpacingCm;
				previousX = currentX;
			}

			// Starts empty for each section, and this section's stacks and column spaces are
			// merged into it.
			Geometry sectionPolygon = gf.createPolygon(gf.createLinearRing(new Coordinate[0]), null);
			//Filter out the stacks based on stack's BinContext
			List<AbstractBin> stackAbns = section.findOwnedBins(BinContext.findBinContext("STOWAGE_CONTAINERS"));
			//Sort the stacks based on colIndex in ascending order
			stackAbns.sort(new AbstractStack.ColIndexComparator());

			for (int loopIndex = 0; loopIndex < stackAbns.size(); loopIndex++) {
				AbstractStack stack = (AbstractStack)HibernateApi.getInstance().downcast(stackAbns.get(loopIndex), AbstractStack.class);

				double reefSpaceCoord = 0;
				if (!reefSpaceConfig.isEmpty() && noOfSlotsToSpace > 0) {
					// The reefer offset grows with the stack's position in the sorted list, not
					// with its column index. Example: 2 slots and 50 cm spacing give offsets of 0,
					// 0, 50, 50, 100 for positions 0 to 4.
					reefSpaceCoord = Math.floor(loopIndex / noOfSlotsToSpace) * reefColSpace;
				}

				if (syncYardOrientation) {
					currentX = blockLeftBottom.x + (stack.getAstColIndex() - minColumnIdx) * colWidthCm + (stack.getAstColIndex() - minColumnIdx) * colSpacingCm;
					currentX += reefSpaceCoord;
				} else {
					currentY = blockLeftBottom.y + (stack.getAstColIndex() - minColumnIdx) * colWidthCm + (stack.getAstColIndex() - minColumnIdx) * colSpacingCm;
					currentY += reefSpaceCoord;
				}

				// logic for row spacing
				if (syncYardOrientation) {

					if (rowSpacingCm > 0) {
						double rowSpacePolygonBottomX = currentX;
						double rowSpacePolygonBottomY = currentY - rowSpacingCm;
						double rowSpacePolygonHeight = rowSpacingCm;
						double rowSpacePolygonWidth = (loopIndex == 0 || loopIndex == stackAbns.size()-1) ? colWidthCm : colWidthCm;
						Geometry rowSpacePolygon = JTSUtils.createRectangle(new Coordinate(rowSpacePolygonBottomX, rowSpacePolygonBottomY), rowSpacePolygonHeight, rowSpacePolygonWidth);
						nextSectionRowSpacePolygons.put(stack.getAstColIndex(), rowSpacePolygon);

					}


					//For calculating column spacing
					if (colSpacingCm > 0d) {
						Geometry colSpacePolygon = JTSUtils.createRectangle(new Coordinate(0, 0), 0, 0);
						Coordinate colSpacePolygonBottomLeft = new Coordinate(0, 0);
						double colSpacePolygonBottomY = 0;
						if (loopIndex != stackAbns.size()-1) {
							AbstractStack nextStack = (AbstractStack)HibernateApi.getInstance().downcast(stackAbns.get(loopIndex + 1), AbstractStack.class);
							long nextstackColumnIndex = nextStack.getAstColIndex();
							// The spacing rectangle to the right of this stack is added only when
							// the next stack in the sorted list is adjacent.
							if (isAdjacentStack(stack, nextstackColumnIndex)) {
								colSpacePolygonBottomY = currentY;
								colSpacePolygonBottomLeft = new Coordinate(currentX + colWidthCm, colSpacePolygonBottomY);
								colSpacePolygon = JTSUtils.createRectangle(colSpacePolygonBottomLeft, rowWidthCm, colSpacingCm);

								sectionPolygon = sectionPolygon.union(colSpacePolygon);
							}
						}
					}
				} else {
					if (rowSpacingCm > 0) {
						double rowSpacePolygonBottomX = currentX + rowWidthCm;
						double rowSpacePolygonBottomY = previousY;
						double rowSpacePolygonHeight = colWidthCm;
						// No row-space rectangle is made for the first stack of a section, because
						// previousColumnIndex still refers to the prior section at that point.
						if (!isNewRow) {
							if (isAdjacentStack(stack, previousColumnIndex)) {
								rowSpacePolygonHeight = colWidthCm + colSpacingCm;
							}
							Geometry rowSpacePolygon = JTSUtils.createRectangle(new Coordinate(rowSpacePolygonBottomX, rowSpacePolygonBottomY), rowSpacePolygonHeight, rowSpacingCm);
							nextSectionRowSpacePolygons.put(previousColumnIndex, rowSpacePolygon);

							// The last stack in the section has no following stack to trigger its
							// rectangle, so its row space is added here.
							if (loopIndex == stackAbns.size() - 1) {
								// Right side row spacing for the last stack in the current section
								rowSpacePolygonHeight = colWidthCm;
								rowSpacePolygonBottomY = currentY;

								Geometry lastStackRowSpacePolygonRight = JTSUtils.createRectangle(new Coordinate(rowSpacePolygonBottomX, rowSpacePolygonBottomY), rowSpacePolygonHeight, rowSpacingCm);
								nextSectionRowSpacePolygons.put(stack.getAstColIndex(), lastStackRowSpacePolygonRight);
							}
						}

						if (currentSectionRowSpacePolygons.get(stack.getAstColIndex()) != null) {
								if (loopIndex == stackAbns.size() - 1 || !isAdjacentStack(stackAbns.get(loopIndex + 1), stack.getAstColIndex())) {
									rowSpacePolygonHeight = colWidthCm;
									rowSpacePolygonBottomY = currentY;

									rowSpacePolygonBottomX = currentX - rowSpacingCm;
									rowSpacePolygonBottomY = currentY;
									Geometry lastStackRowSpacePolygonLeft = JTSUtils.createRectangle(new Coordinate(rowSpacePolygonBottomX, rowSpacePolygonBottomY), rowSpacePolygonHeight, rowSpacingCm);
									currentSectionRowSpacePolygons.put(stack.getAstColIndex(), lastStackRowSpacePolygonLeft);
								}
						}

					}

					// add the column spacing between this stack and the previous adjacent stack
					if (isNewRow) {
						isNewRow = false;
					} else {
						// Column spacing is filled only between stacks that are adjacent. A gap in
						// column indices leaves an open space in the section polygon.
						if (colSpacingCm > 0d && isAdjacentStack(stack, previousColumnIndex)) {
							double colSpacePolygonBottomY = previousY + colWidthCm;
							Coordinate colSpacePolygonBottomLeft = new Coordinate(currentX, colSpacePolygonBottomY);
							Geometry colSpacePolygon = JTSUtils.createRectangle(colSpacePolygonBottomLeft, colSpacingCm, rowWidthCm);

							sectionPolygon = sectionPolygon.union(colSpacePolygon);
						}
					}
				}

				previousColumnIndex = stack.getAstColIndex();

				// build the stack polygon and add it to its section and the block
				if (syncYardOrientation) {

					previousX = currentX;
					Coordinate stackLeftBottom = new Coordinate(currentX, currentY);
					Coordinate stackLeftTop = new Coordinate(currentX, currentY + rowWidthCm);
					Coordinate stackRightTop = new Coordinate(currentX + colWidthCm, currentY + rowWidthCm);
					Coordinate stackRightBottom = new Coordinate(currentX + colWidthCm, currentY);

					Geometry stackPolygon = gf.createPolygon(gf.createLinearRing(new Coordinate[] { stackLeftBottom, stackLeftTop, stackRightTop, stackRightBottom, stackLeftBottom }), null);
					// Each stack is stored as its bounding envelope. The section and block shapes
					// below are likewise envelopes or computed outlines of unions.
					binGeometries.put(stack.getPrimaryKey(), stackPolygon.getEnvelope());

					sectionPolygon = sectionPolygon.union(stackPolygon);
					blockPolygon = addRowSpaceToBlockPolygon(blockPolygon, currentSectionRowSpacePolygons.get(stack.getAstColIndex()));

				} else {

					previousY = currentY;
					Coordinate stackLeftBottom = new Coordinate(currentX, currentY);
					Coordinate stackLeftTop = new Coordinate(currentX, currentY + colWidthCm);
					Coordinate stackRightTop = new Coordinate(currentX + rowWidthCm, currentY + colWidthCm);
					Coordinate stackRightBottom = new Coordinate(currentX + rowWidthCm, currentY);
					Geometry stackPolygon = gf.createPolygon(gf.createLinearRing(new Coordinate[] { stackLeftBottom, stackLeftTop, stackRightTop, stackRightBottom, stackLeftBottom }), null);
					binGeometries.put(stack.getPrimaryKey(), stackPolygon.getEnvelope());
					sectionPolygon = sectionPolygon.union(stackPolygon);
					blockPolygon = addRowSpaceToBlockPolygon(blockPolygon, currentSectionRowSpacePolygons.get(stack.getAstColIndex()));
				}

			}

			// Row-space rectangles built while laying out one section are handed on to the next
			// section, keyed by column index. They join the block polygon only where the next
			// section has a stack in the same column.
			currentSectionRowSpacePolygons.clear();
			currentSectionRowSpacePolygons.putAll(nextSectionRowSpacePolygons);
			nextSectionRowSpacePolygons.clear();
			// The section geometry is the envelope of its stacks plus the column spacing between
			// them.
			binGeometries.put(section.getPrimaryKey(), sectionPolygon.getEnvelope());

			blockPolygon = blockPolygon.union(sectionPolygon);
		}

		// see if polygon/rectangle for whole block needed to be expanded, and update it if so
		if (!blockPolygon.isEmpty()) {
			binGeometries.put(inStackBlock.getPrimaryKey(), computeBlockPolygon(blockPolygon));
		}
		else {
			binGeometries.put(inStackBlock.getPrimaryKey(), inStackBlock.getAbnPolygon());
			LOGGER.debug("blockPolygon is null/empty for StackBlock " + inStackBlock.getAbnName());
		}


		for (Map.Entry<Serializable, Geometry> entry : binGeometries.entrySet()) {
			Serializable binGkey = entry.getKey();
			Geometry binGeometry = entry.getValue();
			// Rotates each computed geometry back to the block's real orientation before saving
			// it.
			transformGeometry(binGeometry, rotation);
			AbstractBin bin = (AbstractBin) hibernateApi.load(AbstractBin.class, binGkey);
			// Yard blocks always receive the computed geometry. Other bins with an empty geometry
			// get a null polygon.
			if (AbstractBin.isBinInstanceOf(bin, AbstractYardBlock.class) || (binGeometry != null && !binGeometry.isEmpty())) {
				bin.updateBinPolygon(binGeometry);
			} else {
				bin.updateBinPolygon(null);
			}
			hibernateApi.update(bin);
		}
	}

	/**
	 * Returns a clone of the given geometry; fails if the geometry could not be cloned.
	 */
    @NotNull
	private Geometry createClone(Geometry inPolygon) {
		// Fails fast when cloning returns null, so the un-rotation never runs on a missing
		// geometry.
		Geometry clone = (Geometry)inPolygon.clone();
		if (clone == null) {
			throw BizFailure.createProgrammingFailure("geometry could not be cloned because its not supported: " + inPolygon);
		}
		return clone;
	}

	private static final Logger LOGGER = Logger.getLogger(YardManagerPea.class);

}
