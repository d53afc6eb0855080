package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinAncestor;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.AdjacentBlockLocation;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.hazmat.SegReqPolygonCalculator;
import com.talbero.yard.business.stow2.hazmat.SpatialPositionablesFinderPea;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardManagerPea extends BaseSessionPea implements IYardManager {

	/**
	 * Rebuilds every section from inTop to inBottom (inclusive) and replaces all of their stacks.
	 * Sections are found or created, so calling it again for the same rows updates rather than
	 * duplicates.
	 */
	@Override
	public void createOrUpdateYardSectionsAndStacksForStackBlock(StackBlock inStackBlock, int inTop, int inBottom, int inLeft, int inRight, FieldChanges inFieldChanges) throws BizViolation {
		HibernateApi hibernateApi = HibernateApi.getInstance();
		List<Serializable> existingStackGkeys = new ArrayList<Serializable>();

		// The row and column ranges are inclusive, so top 1 and bottom 4 give 4 rows. A bottom
		// below top - 1 gives a negative size, and the array allocation below then throws.
		int inNumRows = inBottom - inTop + 1;
		int inNumColumns = inRight - inLeft + 1;
		Long minZindex = inStackBlock.getAbnZIndexMin();
		Long maxZindex = inStackBlock.getAbnZIndexMax();

		Boolean stackBlock40sExtendsAscending = inStackBlock.getStkblk40sExtendAscending();
		// If a section already exists just outside the requested rows, the pairing bounds widen by
		// one row so that edge sections pair with it. For example, with top 3 and bottom 5, an
		// existing row 2 and no row 6 give bounds 2 and 5. Row 3 then pairs with row 2, and row 5
		// gets 0 on its upper side.
		boolean beforeFirstRowSectionExist = YardSection.findYardSectionFromBlockGkeyAndRowIndex(inStackBlock.getAbnGkey(), inTop - 1) != null;
		boolean afterLastRowSectionExist = YardSection.findYardSectionFromBlockGkeyAndRowIndex(inStackBlock.getAbnGkey(), inBottom + 1) != null;
		int rowIndexLowerBound = beforeFirstRowSectionExist ? inTop - 1 : inTop;
		int rowIndexUpperBound = afterLastRowSectionExist ? inBottom + 1 : inBottom;
		Serializable[] sectionGkeys = new Serializable[inNumRows];
		for (int i = 0; i < inNumRows; i++) {
			int rowIndex = inTop + i;
			YardSection section = YardSection.findOrCreateYardSection(inStackBlock, rowIndex, true);
			// update paired info
			updateYardSectionPairedInfo(section, rowIndex, stackBlock40sExtendsAscending, rowIndexLowerBound, rowIndexUpperBound);
			section.updateZIndexMin(minZindex);
			section.updateZIndexMax(maxZindex);
            section.applyFieldChanges(inFieldChanges);

			hibernateApi.saveOrUpdate(section);

			// Stacks are collected before any new ones are created, so only the stacks that
			// existed before this call are deleted.
			collectStackGkeys(section.getPrimaryKey(), existingStackGkeys);
			sectionGkeys[i] = section.getPrimaryKey();
		}

		// The old stacks are deleted before the new ones are created, so each section ends up with
		// exactly inNumColumns stacks starting at inLeft.
		deleteYardStacks(existingStackGkeys);
		createStacksForSections(sectionGkeys, inLeft, inNumColumns, minZindex, maxZindex);
		// Block-type defaults only fill fields that are still null, so values already set on the
		// block are kept.
		ValueHolder defaultValues = StackBlock.getDefaultValuesForBlockType(inStackBlock.getAyblkBlockType());
		for (MetafieldId field : defaultValues.getFields()) {
			if (inStackBlock.getFieldValue(field) == null) {
				inStackBlock.setFieldValue(field, defaultValues.getFieldValue(field));
			}
		}
		setDefaultGeometriesForStackBlock(inStackBlock);
	}

	private void deleteYardStacks(List<Serializable> inStackGkeys) {
		if (!inStackGkeys.isEmpty()) {
			// Ancestor rows that reference the stacks are removed before the stacks themselves.
			BinAncestor.batchDeleteAncestorsForBins(inStackGkeys);
			Roastery.getHibernateApi().batchDelete("YardStack", inStackGkeys.toArray());
		}
	}

	private void createStacksForSections(Serializable[] inSectionGkeys, int inFirstColumn, int inNumColumns, Long inMinZIndex, Long inMaxZIndex) {
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		BinType yardStackType = YardStack.findOrCreateYardStackBinType();
		for (Serializable sectionGkey : inSectionGkeys) {
            YardSection section = (YardSection)hibernateApi.load(YardSection.class, sectionGkey);
            for (int j = 0; j < inNumColumns; j++) {
                YardStack stack = YardStack.createYardStack(section, inFirstColumn + j, yardStackType, true);
                stack.updateZIndexMin(inMinZIndex);
                stack.updateZIndexMax(inMaxZIndex);
                hibernateApi.saveOrUpdate(stack);
            }
        }
	}


	private void collectStackGkeys(Serializable inSectionGkey, List<Serializable> inStackGkeys) {
		Serializable[] stackGkeys = YardStack.findAllYardStacksOwnedBySection(inSectionGkey);
		if (stackGkeys != null && stackGkeys.length > 0) {
			inStackGkeys.addAll(Arrays.asList(stackGkeys));
		}
	}



	/**
	 * Update a yard section's adjacency information (paired from and paired into)
	 * @param inSection YardSection whose paired information needs to be updated
	 * @param inRowIndex row index of the yard section
	 * @param inStackBlock40sExtendsAscending whether 40s of the stack block extend ascending
	 * @param inFirstRow lowest row index a section may be paired with
	 * @param inLastRow highest row index a section may be paired with
	 */
	private void updateYardSectionPairedInfo(YardSection inSection, long inRowIndex, boolean inStackBlock40sExtendsAscending, int inFirstRow, int inLastRow) {
		if (inStackBlock40sExtendsAscending) {
			if (inRowIndex + 1 <= inLastRow) {
				inSection.updateRowPairedInto(inRowIndex + 1);
			} else {
				inSection.updateRowPairedInto(0L);
			}

			if (inRowIndex - 1 >= inFirstRow) {
				inSection.updateRowPairedFrom(inRowIndex - 1);
			} else {
				inSection.updateRowPairedFrom(0L);
			}
		} else {
			if (inRowIndex + 1 <= inLastRow) {
				inSection.updateRowPairedFrom(inRowIndex + 1);
			} else {
				inSection.updateRowPairedFrom(0L);
			}

			if (inRowIndex - 1 >= inFirstRow) {
				inSection.updateRowPairedInto(inRowIndex - 1);
			} else {
				inSection.updateRowPairedInto(0L);
			}
		}
	}

	/**
	 * Rotate a bin and all of its descendants in CCW order around a given point.
	 *
	 * @param inBin The top-level bin that must be rotated, along with its descendants.
	 * @param inRotationDegrees The number of degrees to rotate CCW.
	 * @param inRotateAboutPoint The Point to use as the origin for the rotation
	 */
	@Override
	public void rotateBinAndDescendants(@NotNull AbstractBin inBin, @NotNull Double inRotationDegrees, @NotNull Point inRotateAboutPoint) {
		// The degrees are converted to radians, so 90 becomes about 1.5708. A positive angle
		// rotates counter-clockwise about the given point.
		Double rotationRadians = Math.toRadians(inRotationDegrees);
		AffineTransformation rotation = AffineTransformation.rotationInstance(rotationRadians, inRotateAboutPoint.getX(), inRotateAboutPoint.getY());

		if (rotation != null) {
			DomainQuery dq = inBin.getAllDescendantBinsDq(null, true);
			List<AbstractBin> descendants = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

			// apply changes coordinates in place, so a copy is rotated and then stored through
			// updateBinPolygon.
			Geometry binGeometry = createClone(inBin.getAbnPolygon());
			binGeometry.apply(rotation);
			inBin.updateBinPolygon(binGeometry);

			for (AbstractBin descendant : descendants) {
				// Descendants without a polygon are skipped entirely, including their stack-block
				// rotation data.
				if (descendant.getAbnPolygon() != null) {
                    binGeometry = createClone(descendant.getAbnPolygon());
					binGeometry.apply(rotation);
					descendant.updateBinPolygon(binGeometry);
					updateBlockRotationIfStackBlock(descendant, inRotateAboutPoint, rotationRadians);
				}
			}
			// update this bin being rotated now
			updateBlockRotationIfStackBlock(inBin, inRotateAboutPoint, rotationRadians);
			// The flush writes every rotated polygon before the call returns.
			HibernateApi.getInstance().flush();
		}
	}


	private static void updateBlockRotationIfStackBlock(AbstractBin inBin, Point inRotateAboutPoint, Double inRotationRadians) {
		if (AbstractBin.isBinInstanceOf(inBin, StackBlock.class)) {
			StackBlock block = StackBlock.downcast(inBin);
			block.updateStkblkGeometryRotation(inRotationRadians);
			block.updateStkblkGeometryRotationPoint(inRotateAboutPoint);
		}
	}

    /**
     * Stacks belong to a block through their section, so the block is matched as the grandparent.
     * Scoping is off and only active stacks count.
     */
    private static DomainQuery getStackBlockFirstColumnDq(Serializable inBlockGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack");
		dq.addDqAggregateField(AggregateFunctionType.MIN, BlockField.AST_COL_INDEX);
		dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inBlockGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
	    return dq;
    }

	private static DomainQuery getStackBlockLastColumnDq(Serializable inBlockGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack");
		dq.addDqAggregateField(AggregateFunctionType.MAX, BlockField.AST_COL_INDEX);
		dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inBlockGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return dq;
	}

	/**
	 * Sections are direct children of the block, so the block is matched as the parent.
	 */
	private static DomainQuery getStackBlockFirstRowDq(Serializable inBlockGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardSection");
		dq.addDqAggregateField(AggregateFunctionType.MIN, BlockField.ASN_ROW_INDEX);
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inBlockGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return dq;
	}

	private static DomainQuery getStackBlockLastRowDq(Serializable inBlockGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardSection");
		dq.addDqAggregateField(AggregateFunctionType.MAX, BlockField.ASN_ROW_INDEX);
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inBlockGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return dq;
	}

	@Override
	public List<TransferZoneAssociation> fetchAllTzAssociationsInYard() {
		AbstractBin bin = ContextHelper.getThreadYard().getYrdBinModel();
		return TransferZoneAssociation.findAllTransferZoneAssociationsForYardModel(YardBinModel.downcast(bin));
	}

	@Override
	public List<AdjacentBlockLocation> getAdjacentBlockLocations(YardBinModel inYardBinModel, @NotNull AbstractYardBlock inBlock) {
		Polygon poly = (Polygon) inBlock.getAbnPolygon();
		if(poly == null){
			LOGGER.warn("Polygon not found for block - "+inBlock.getBlockName());
			return Collections.emptyList();
		}
		// The search area is the block polygon outset by the largest distance. If no outset can be
		// built, the result is an empty list.
		Geometry areaOfConcernCm = SegReqPolygonCalculator.getPolygonCmForMaxOutset(poly);
        if (areaOfConcernCm == null) {
			LOGGER.warn("Not able to outset the Polygon for block - "+inBlock.getBlockName());
            return Collections.emptyList();
        }
        // An invalid outset geometry is replaced by its convex hull before it is used in the
        // spatial search.
        if (!areaOfConcernCm.isValid()) {
			LOGGER.warn("Invalid Polygon for block - "+inBlock.getBlockName() + "attempt correction via buffering");
            areaOfConcernCm = areaOfConcernCm.convexHull();
        }
        return getAdjacentBlockLocationList(inYardBinModel, inBlock, areaOfConcernCm);
	}

    private List<AdjacentBlockLocation> getAdjacentBlockLocationList(YardBinModel inYardBinModel, AbstractYardBlock inBlock, Geometry inAreaOfConcernCm) {
        List<AdjacentBlockLocation> ablList = new ArrayList<AdjacentBlockLocation>();

        DoubleValue<YardStack, YardStack> ystMinMaxColumn = findYardStacksWithMinMaxColumnForYardBlock(inBlock);
        YardStack minYardStack = ystMinMaxColumn.getFirst();
        YardStack maxYardStack = ystMinMaxColumn.getSecond();

        Collection<Serializable> blockGkeys = SpatialPositionablesFinderPea.findBlockGkeysIntersectingPolygonCm(inYardBinModel, inAreaOfConcernCm);
        // The counter is incremented before each add, so the first adjacent block gets sequence 1.
        int seq = 0;
        double distance = 0;
        for (Serializable key : blockGkeys) {
            AbstractYardBlock adjBlock = (AbstractYardBlock) HibernateApi.getInstance().load(AbstractYardBlock.class, key);
            // Only ASC blocks are recorded, and the block never lists itself as adjacent.
            if (YardBlockTypeEnum.ASC.equals(adjBlock.getAyblkBlockType()) && !inBlock.equals(adjBlock)) {
                // Blocks whose own end stacks lack polygons are skipped without using a sequence
                // number, so sequences stay contiguous from 1.
                if (minYardStack == null || maxYardStack == null || minYardStack.getAbnPolygon() == null || maxYardStack.getAbnPolygon() == null) {
                    LOGGER.debug("Did not create an Adjacent Block information because yard stack polygons are missing! inBlock: " + inBlock.getAbnName());
                    continue;
                }
                distance = getBlockDistance(inBlock, adjBlock, minYardStack, maxYardStack);
                seq++;
                ablList.add(createAdjacentBlockLocation(inBlock, adjBlock, seq, distance));
            }
        }
        return ablList;
    }

    /**
     * Check the abn min/max column index to find the yard stacks
     */
    private DoubleValue<YardStack,YardStack> findYardStacksWithMinMaxColumnForYardBlock(AbstractYardBlock inBlock) {
        // Looks for a min-column stack and a max-column stack that share the same parent section,
        // which are the two end stacks of one row. The first matching pair is returned. Both
        // values are null if no pair exists.
        List<AbstractStack> yardStacks = inBlock.findMinAndMaxColumnYardStacks(inBlock.getMinColumn(), inBlock.getMaxColumn());
        YardStack yardStackMin =null;
        YardStack yardStackMax = null;
        for(AbstractStack stack : yardStacks){
            AbstractBin abn = null;
            if(stack.getAstColIndex() == inBlock.getMinColumn()){
                abn = stack.getAbnParentBin();
            }
            if(abn != null){
                for(AbstractStack innerStack : yardStacks){
                    if(innerStack.getAstColIndex() == inBlock.getMaxColumn()){
                        if(innerStack.getAbnParentBin() != null && abn.equals(innerStack.getAbnParentBin())){
                            yardStackMin = (YardStack) _hibernateApi.downcast(stack, YardStack.class);
                            yardStackMax = (YardStack) _hibernateApi.downcast(innerStack, YardStack.class);
                            return new DoubleValue<YardStack, YardStack>(yardStackMin, yardStackMax);
                        }
                    }
                }
            }
        }
        return new DoubleValue<YardStack, YardStack>(yardStackMin, yardStackMax);
  }
    /**
     * Calculate the distance between the centroid of two blocks; negative when the adjacent block
     * lies on the side of the min column stack.
     */
    private double getBlockDistance(AbstractYardBlock inBlock, AbstractYardBlock inAdjBlock,
                                    YardStack inYardStackMin,YardStack inYardStackMax) {
        DoubleValue<YardStack, YardStack> ystMinMaxColumn = findYardStacksWithMinMaxColumnForYardBlock(inAdjBlock);
        YardStack minAdjYardStack = ystMinMaxColumn.getFirst();
        YardStack maxAdjYardStack = ystMinMaxColumn.getSecond();
        double distance = inBlock.getAbnPolygon().getCentroid().distance(inAdjBlock.getAbnPolygon().getCentroid());
        // If the adjacent block has no usable end stacks, the unsigned centroid distance is
        // returned.
        if (minAdjYardStack != null && maxAdjYardStack != null && minAdjYardStack.getAbnPolygon() != null && maxAdjYardStack.getAbnPolygon() != null) {
            // The sign tells which end the neighbour lies on. The distance stays positive when the
            // adjacent block's min-column stack is nearer this block's max-column stack, and it is
            // negated otherwise. For example, centroids 3000 cm apart give -3000 when the
            // neighbour sits on the min-column side.
            if (minAdjYardStack.getAbnPolygon().distance(inYardStackMax.getAbnPolygon()) < maxAdjYardStack.getAbnPolygon().distance(inYardStackMin.getAbnPolygon())) {
                return inBlock.getAbnPolygon().getCentroid().distance(inAdjBlock.getAbnPolygon().getCentroid());
            } else {
                return inBlock.getAbnPolygon().getCentroid().distance(inAdjBlock.getAbnPolygon().getCentroid()) * -1.0D;
            }
        }
        return distance;
    }
    private AdjacentBlockLocation createAdjacentBlockLocation(AbstractYardBlock inBlock, AbstractYardBlock inAdjBlock, int inSequence, double inDistance) {
        AdjacentBlockLocation adjacentBlockLocation = new AdjacentBlockLocation();
        adjacentBlockLocation.setFieldValue(YardField.AJL_BLOCK, inBlock);
        adjacentBlockLocation.setFieldValue(YardField.AJL_ADJACENT_BLOCK, inAdjBlock);
        adjacentBlockLocation.setFieldValue(YardField.AJL_BLOCK_SEQUENCE, inSequence);
        // Only the relative Y carries data, and it holds the signed centroid distance in cm.
        // Relative X and the angle are always 0.
        adjacentBlockLocation.setFieldValue(YardField.AJL_RELATIVE_X_CM, 0.0);
        adjacentBlockLocation.setFieldValue(YardField.AJL_RELATIVE_Y_CM, inDistance);
        adjacentBlockLocation.setFieldValue(YardField.AJL_RELATIVE_ANGLE_DEG, 0.0);
        return adjacentBlockLocation;
    }

	@Nullable
	private static Object getNewValue(MetafieldId inFieldId, FieldChanges inFieldChanges) {
		Object newValue = null;
		if (inFieldChanges.hasFieldChange(inFieldId)) {
			newValue = inFieldChanges.getFieldChange(inFieldId).getNewValue();
		}
		return newValue;
	}

    /**
     * A pair of values in which either side may be null.
     */
    private final class DoubleValue<T, U> {
        @Nullable
        private final T _first;
        @Nullable
        private final U _second;

        private DoubleValue(@Nullable T inFirst, @Nullable U inSecond) {
            _first = inFirst;
            _second = inSecond;
        }

        @Nullable
        public T getFirst() {
            return _first;
        }

        @Nullable
        public U getSecond() { return _second;}
    }
	private static final Logger LOGGER = Logger.getLogger(YardManagerPea.class);

}
