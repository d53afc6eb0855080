/*
 * Answers questions about yard inventory: which unit facility visits, CHEs and work instructions
 * sit in or are planned for yard bins and stacks, which units overlap a yard polygon, the top
 * occupied tier of a stack, and whether a transfer-zone position is overstowed. Most methods build
 * a domain query, often starting from a query-manager helper, and run it through the inherited
 * _hibernateApi to get primary keys, field values or entities. The visible-positionable and
 * top-tier methods instead delegate to the injected yard positionable finder, so
 * setPositionableFinder must have been called before they are used.
 */
package com.talbero.yard.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.PositionableQueryManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.InventoryUtil;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.api.ISpatialPositionablesFinder;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.api.IYardPositionableFinder;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class to find yard inventory and useful info about yard inventory
 */
public class YardInventoryFinderPea extends BaseSessionPea implements IYardInventoryFinder {

	@Override
	public List<Serializable> findUfvKeysListForYardBin(@NotNull final AbstractBin inOwningBin) {
		// Wraps the single bin gkey in a one-element list and reuses the list-based overload.
		return findUfvKeysListForYardBin(Arrays.asList(new Serializable[]{inOwningBin.getAbnGkey()}));
	}

	@Override
	public List<Serializable> findUfvKeysListForYardBin(final List<Serializable> inOwningBinGkeys) {
		DomainQuery stackdq = PositionableQueryManager.getUfvsInBinsDq(inOwningBinGkeys);
		Serializable[] keys = _hibernateApi.findPrimaryKeysByDomainQuery(stackdq);
		// Arrays.asList gives a fixed-size view of the key array, so callers that try to add or
		// remove entries get an UnsupportedOperationException.
		return Arrays.asList(keys);
	}

	@Override
	public List<Serializable> findCheKeysListForYardBin(final List<Serializable> inOwningBinGkeys) {
		DomainQuery cheDq = YardBinInventoryQueryManager.getChesInYardBinsDq(inOwningBinGkeys);
		Serializable[] keys = _hibernateApi.findPrimaryKeysByDomainQuery(cheDq);
		return Arrays.asList(keys);
	}

	@Override
	public QueryResult findUfvValuesForYardBins(final List<Serializable> inOwningBinGkeys, MetafieldIdList inMetafieldIds) {
		DomainQuery stackdq = PositionableQueryManager.getUfvsInBinsDq(inOwningBinGkeys).addDqFields(inMetafieldIds);
		return _hibernateApi.findValuesByDomainQuery(stackdq);
	}

	@Override
	public List<Serializable> findWiGkeysListForYardBins(final List<Serializable> inOwningBinGkeys, boolean inIncludeCompletedMoves) {
		// Keys come from two queries: first the work instructions planned into the bins, then
		// those planned to move units out of them.
		DomainQuery dq = PositionableQueryManager.getWorkInstructionPlannedToBinsDq(inOwningBinGkeys, inIncludeCompletedMoves);
		Serializable[] wiGkeys = _hibernateApi.findPrimaryKeysByDomainQuery(dq);

		//get all the gkeys of the work instructions that are going to take the units away
		dq = YardBinInventoryQueryManager.getWorkInstructionPlannedFromBinsDq(inOwningBinGkeys, inIncludeCompletedMoves);
		Serializable[] wiGkeysFromUfvs = _hibernateApi.findPrimaryKeysByDomainQuery(dq);

		// The two key arrays are concatenated in that order; a work instruction returned by both
		// queries appears twice.
		return Arrays.asList((Serializable[])ArrayUtils.addAll(wiGkeys, wiGkeysFromUfvs));
	}

	@Override
	public QueryResult findWiValuesPlannedToYardBins(final List<Serializable> inOwningBinGkeys, TimeFrame inTimeFrame, MetafieldIdList inMetafieldIds) {
		// Passing false means completed moves are not included, unlike the key variant, where the
		// caller chooses.
		DomainQuery dq = PositionableQueryManager.getWorkInstructionPlannedToBinsDq(inOwningBinGkeys, false);
		dq.addDqFields(inMetafieldIds);
		// The time frame is applied after the fields are added and just before the query runs.
		PositionableQueryManager.decorateWiDqForTimeFrame(dq, inTimeFrame);
		return _hibernateApi.findValuesByDomainQuery(dq);
	}

	@Override
	public QueryResult findWiValuesPlannedFromYardBins(final List<Serializable> inOwningBinGkeys, TimeFrame inTimeFrame, MetafieldIdList inMetafieldIds) {
		DomainQuery dq = YardBinInventoryQueryManager.getWorkInstructionPlannedFromBinsDq(inOwningBinGkeys, false);
		dq.addDqFields(inMetafieldIds);
		PositionableQueryManager.decorateWiDqForTimeFrame(dq, inTimeFrame);
		return _hibernateApi.findValuesByDomainQuery(dq);
	}

	@Override
	public List<IPositionable> findVisiblePositionablesForYardBins(List<Serializable> inOwningBinGkeys, TimeFrame inTimeFrame, @Nullable MetafieldIdList inFieldList) {
		// The same finder call serves bins and stacks; only the trailing flag differs, false here
		// for bin gkeys and true for stack gkeys.
		return _positionableFinder.getYardVisiblePositionables(
			inOwningBinGkeys, inTimeFrame, inFieldList, false);
	}

	@Override
	public List<IPositionable> findVisiblePositionablesForYardStacks(List<Serializable> inOwningStackGkeys, TimeFrame inTimeFrame, @Nullable MetafieldIdList inFieldList) {
		return _positionableFinder.getYardVisiblePositionables(
			inOwningStackGkeys, inTimeFrame, inFieldList, true);
	}

	@Override
	public List<UnitFacilityVisit> findUfvsListForYardStackOrderedByTier(@NotNull final YardStack inStack) {
		// All units in the stack's bin are returned in ascending tier order, whatever their
		// transit state.
		DomainQuery stackdq = QueryUtils.createDomainQuery("UnitFacilityVisit")
			.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_BIN, inStack.getAbnGkey()))
			.addDqOrdering(Ordering.asc(UnitField.UFV_POS_TIER));
		// Turning off the total count spares the query an extra count step; only the entity list
		// is used.
		stackdq.setRequireTotalCount(false);
		return _hibernateApi.findEntitiesByDomainQuery(stackdq);
	}

	@Override
	@NotNull
	public List<UnitFacilityVisit> findUfvsListForYardStackAboveTier(@NotNull final YardStack inStack, int inBaseTier) {
		return findUfvsListForYardStackAboveTier(inStack.getAbnGkey(), inBaseTier);
	}

	@Override
	@NotNull
	public List<UnitFacilityVisit> findUfvsListForYardStackAboveTier(@NotNull final Long inBinGkey, int inBaseTier) {
		return InventoryUtil.findUfvsListForYardStackAboveTier(inBinGkey, inBaseTier);
	}

	@Override
	@NotNull
	public Serializable[] findUfvsGkeyListForYardStackAboveTier(@NotNull final YardStack inStack, int inBaseTier) {
		// Only units in the stack with a tier strictly above the base tier that are neither
		// departed nor retired are returned; with base tier 2, units at tiers 3 and 4 come back in
		// that order and a unit at tier 2 does not.
		DomainQuery stackDomainQuery = QueryUtils.createDomainQuery("UnitFacilityVisit")
			.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_BIN, inStack.getAbnGkey()))
			.addDqPredicate(PredicateFactory.gt(UnitField.UFV_POS_TIER, inBaseTier))
			.addDqPredicate(PredicateFactory.not(PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{UfvTransitStateEnum.S70_DEPARTED, UfvTransitStateEnum.S99_RETIRED})))
			.addDqOrdering(Ordering.asc(UnitField.UFV_POS_TIER));
		return _hibernateApi.findPrimaryKeysByDomainQuery(stackDomainQuery);
	}

	@Override
	public QueryResult findUfvsAtPosition(Serializable inBinGkey) {
		Serializable ufvGkey = null;
		// One row per unit in the bin, carrying only its slot value.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
			.addDqField(UnitField.UFV_POS_SLOT)
			.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_BIN, inBinGkey));
		QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);
		return qr;
	}

    @Override
    public List<ValueHolder> findValuesForUfvsOverlappingPolygon(Yard inYard, MetafieldIdList inMetafieldIdList, Geometry inPolygon) {
        // Results are gathered in two passes: units whose computed footprint intersects the
        // polygon, then units the spatial finder locates in bins within the enlarged polygon.
        List<ValueHolder> result = new ArrayList<>();
        //we are going to check for all ufvs that currently have anchors inside the given polygon expanded by this outset value
        //we can be outset by a default ufv length and then use the actual ufv length as part of the predicate
        double outsetValueCm = 685.8083394294074;
        // The polygon is enlarged by this outset so that units whose anchor lies outside it, but
        // whose body may reach into it, are still fetched; the exact footprint test below then
        // decides.
        Geometry biggerPolygon = inPolygon.buffer(outsetValueCm);
        // Equipment length, width, anchor and orientation are added to the caller's fields because
        // the footprint is built from them.
        DomainQuery ufvAnchorDq = YardBinInventoryQueryManager.getYardUfvsWithAnchorInPolygonDQ(inYard, biggerPolygon)
            .addDqFields(inMetafieldIdList)
            .addDqField(UnitField.UFV_PRIMARY_EQ_WIDTH_MM)
            .addDqField(UnitField.UFV_PRIMARY_EQ_LENGTH_MM)
            .addDqField(UnitField.UFV_POS_ANCHOR)
            .addDqField(UnitField.UFV_POS_ORIENTATION_DEGREES);

        QueryResult ufvAnchorQr = _hibernateApi.findValuesByDomainQuery(ufvAnchorDq);
        //calculate the polygons for each ufv
        for (int anchorQrIndex = 0; anchorQrIndex < ufvAnchorQr.getTotalResultCount(); anchorQrIndex++) {
            ValueHolder ufvVH = ufvAnchorQr.getValueHolder(anchorQrIndex);
            //lets just assume if there is no orientation then the ufv was not placed. OK for now and it reduces db calls
            Double orientationDeg = (Double) ufvVH.getFieldValue(UnitField.UFV_POS_ORIENTATION_DEGREES);

            // Rows with no orientation are skipped and never reach the result.
            if (orientationDeg != null) {

                Point anchorPoint = (Point) ufvVH.getFieldValue(UnitField.UFV_POS_ANCHOR);
                Long lengthMm = (Long) ufvVH.getFieldValue(UnitField.UFV_PRIMARY_EQ_LENGTH_MM);
                Long widthMm = (Long) ufvVH.getFieldValue(UnitField.UFV_PRIMARY_EQ_WIDTH_MM);

                // Millimetres are converted to centimetres and halved; for a length of 12192 mm
                // that gives 1219.2 cm and a half-length of 609.6 cm on each side of the anchor.
                double halfLengthCm = UnitUtils.convertTo(lengthMm, LengthUnit.MILLIMETERS, LengthUnit.CENTIMETERS) / 2.0;
                double halfWidthCm = UnitUtils.convertTo(widthMm, LengthUnit.MILLIMETERS, LengthUnit.CENTIMETERS) / 2.0;

                //create a polygon that is half the width and half the length each side of the center point.
                //calculate the polygon in a clockwise ring
                Coordinate[] coords = new Coordinate[] {
                        new Coordinate(anchorPoint.getX() + halfLengthCm, anchorPoint.getY() + halfWidthCm),
                        new Coordinate(anchorPoint.getX() + halfLengthCm, anchorPoint.getY() - halfWidthCm),
                        new Coordinate(anchorPoint.getX() - halfLengthCm, anchorPoint.getY() - halfWidthCm),
                        new Coordinate(anchorPoint.getX() - halfLengthCm, anchorPoint.getY() + halfWidthCm),
                        new Coordinate(anchorPoint.getX() + halfLengthCm, anchorPoint.getY() + halfWidthCm)
                };
                LinearRing linearRing = new GeometryFactory().createLinearRing(coords);
                Geometry ufvPolygon = new GeometryFactory().createPolygon(linearRing, null);

                Double orientationRadians = Math.toRadians(orientationDeg);

                //only rotate when the ufv has a non-zero orientation
                if (orientationRadians != 0) {

                    //rotate the polygon about the anchor. We can translate down to 0,0, rotate and translate back.
                    AffineTransformation at = new AffineTransformation();
                    double x = anchorPoint.getX();
                    double y = anchorPoint.getY();
                    at.translate(-x, -y);
                    at.rotate(orientationRadians);
                    at.translate(x, y);
                    // Applying the transformation changes the footprint's coordinates in place.
                    ufvPolygon.apply(at);
                }

                // The footprint is tested against the caller's polygon, not the enlarged one, so
                // units fetched only because of the outset are dropped here.
                if (ufvPolygon.intersects(inPolygon)) {
                    result.add(ufvVH);
                }
            }
        }

        //load the yard's bin model
        DomainQuery dq = QueryUtils.createDomainQuery("Yard")
                .addDqPredicate(PredicateFactory.pkEq(inYard.getYrdGkey()))
                .addDqField(ArgoField.YRD_BIN_MODEL);
        QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);
        // The first row of the yard query is read directly, so the yard is expected to have a row
        // with a bin model key.
        Long abnGkey = (Long) qr.getValue(0, ArgoField.YRD_BIN_MODEL);
        YardBinModel yardBinModel = (YardBinModel) _hibernateApi.load(YardBinModel.class, abnGkey);

        //ufvs that are floating over the yard dont have anchors because they are not yet attached to the crane.
        //Load other ufvs that are actually in a yard bin
        MetafieldIdList superFieldList = new MetafieldIdList(new MetafieldId[] {
                UnitField.UFV_LAST_KNOWN_POSITION,
                UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH
        });
        superFieldList.addAll(inMetafieldIdList);
        ISpatialPositionablesFinder spatialPositionablesFinder = (ISpatialPositionablesFinder) Roastery.getBean("spatialPositionablesFinder");
        // These units are found within the enlarged polygon for the current time frame and are
        // added as found, without the footprint test used in the first pass.
        List<IPositionable> ufvPositionables = spatialPositionablesFinder.findUfvsLocatedInBinsInPolygonCm(inYard, biggerPolygon, TimeFrame.CURRENT, superFieldList, null);

        for (IPositionable ufvPos : ufvPositionables) {
            ValueObject ufvVO = ufvPos.getValueObject();
            // A positionable without a value object is logged and left out rather than added as
            // null.
            if (ufvVO == null) {
                LOGGER.error("findValuesForUfvsOverlappingPolygon(): ufvVO == null");
            } else {
                result.add(ufvVO);
            }

        }

        return result;

    }

    @Override
	public long getTopOccupiedTierInStack(Serializable inStackKey, TimeFrame inTimeFrame) {
		// The stack is queried with only the tier field requested.
		List<Serializable> stackKeys = Arrays.asList(new Serializable[]{inStackKey});
		MetafieldIdList posFields = new MetafieldIdList(new MetafieldId[]{UnitField.UFV_POS_TIER});
		List<IPositionable> positionables = findVisiblePositionablesForYardStacks(stackKeys, inTimeFrame, posFields);
		// The maximum starts at 0, so an empty stack, or one where no entry has a tier above 0,
		// returns 0.
		long maxTier = 0;
		Long tier = 0L;
		for (IPositionable pos : positionables) {
			ValueObject vao = pos.getValueObject();
			// Work instructions carry their tier in a different field from units; for tiers 1, 3
			// and 2 the result is 3.
			if (pos.getType().equals(IPositionable.PositionType.WORK_INSTRUCTION)) {
				tier = vao.getFieldLong(MovesCompoundField.WI_POS_TIER);
			} else {
				tier = vao.getFieldLong(UnitField.UFV_POS_TIER);
			}
			// Positionables with no tier value are skipped.
			if (tier != null && tier > maxTier) {
				maxTier = tier;
			}
		}
		return maxTier;
	}

  @Override
  public long getTopOccupiedTierInStackForUnitFacilityVisit(Serializable inStackKey, TimeFrame inTimeFrame) {
    List<Serializable> stackKeys = Arrays.asList(new Serializable[]{inStackKey});
    MetafieldIdList posFields = new MetafieldIdList(new MetafieldId[]{UnitField.UFV_POS_TIER});
    // Unlike the method above, only unit facility visit positionables are read, so planned work
    // instructions do not raise the result.
    List<IPositionable> positionables = _positionableFinder.getVisiblePositionablesForUnitFacilityVisit(stackKeys, inTimeFrame, posFields, true);
    long maxTier = 0;
    for (IPositionable pos : positionables) {
      ValueObject vao = pos.getValueObject();
      Long tier = vao.getFieldLong(UnitField.UFV_POS_TIER);
      if (tier != null && tier > maxTier) {
        maxTier = tier;
      }
    }
    return maxTier;
  }

  @Override
  public boolean isoverstowedintz(@NotNull final LocPosition inPosition) {
    // A position outside a transfer zone is never reported as overstowed.
    if (!inPosition.isTransferZone()) {
      LOGGER.info(inPosition.toString() + " is not a transfer zone.");
      return false;
    }

    AbstractBin posBin = inPosition.getPosBin();
    Long tier = inPosition.getPosTier();
    // A missing bin or tier, or a tier below the bin's lowest z index, also yields false without a
    // query.
    if (posBin == null || tier == null || tier < posBin.getAbnZIndexMin()) {
      return false;
    }

    // The position counts as overstowed when any unit in that stack has a non-null tier strictly
    // above it; with tier 2, a unit at tier 3 makes this true.
    DomainQuery dq = YardBinInventoryQueryManager.getUfvsInYardStacksDq(Collections.singletonList((Serializable)posBin.getAbnGkey()));
    dq.addDqPredicate(PredicateFactory.isNotNull(UnitField.UFV_POS_TIER))
        .addDqPredicate(PredicateFactory.gt(UnitField.UFV_POS_TIER, tier));
    // This check uses the hibernate API fetched from Roastery rather than the inherited field.
    return Roastery.getHibernateApi().existsByDomainQuery(dq);
  }

  /**
   * Must be called before the visible-positionable and top-tier methods, which dereference the
   * finder.
   */
  public void setPositionableFinder(IYardPositionableFinder inFinder) {
    _positionableFinder = inFinder;
  }

  private IYardPositionableFinder _positionableFinder;

  private static final Logger LOGGER = Logger.getLogger(YardInventoryFinderPea.class);
}
