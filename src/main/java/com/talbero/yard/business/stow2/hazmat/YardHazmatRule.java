package com.talbero.yard.business.stow2.hazmat;

import com.google.common.base.Joiner;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.SavedValuePositionable;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.ISpatialPositionablesFinder;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.rules.IYardStowRule;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * YardHazmatRule is a rule implementation that validates a certain
 * relative placement between hazmat (incl. reefer) units.
 */
public class YardHazmatRule implements IYardStowRule {
  @Override
  public void execute(final Collection<IYardStowRequest> inRequests, IYardStowModel inModel) {
    // Group incoming stow requests by overhang block. Hazmat rule is tied to this logic and checks in it will be executed per block.
    final Map<IBlock, List<IYardStowRequest>> blockRequests =
        inRequests.stream()
            .filter(this::isHazMatCheckRequired)
            .collect(Collectors.groupingBy(r -> r.getOverhangData().getOwningBlock()));
    {
      // For each block execute separately
      for (Map.Entry<IBlock, List<IYardStowRequest>> e : blockRequests.entrySet()) {
        validateBlock(e.getKey(), e.getValue(), inModel);
      }
    }
  }

  /**
   * Returns {@code true} if the current incoming request is for a unit
   * that requires hazmat placement checking.
   */
  protected boolean isHazMatCheckRequired(final IYardStowRequest inRequest) {
    Optional<Long> ufvGkey = inRequest.getStowUnit().getUfvGkey();
    // Requests whose stow unit has no ufv gkey are logged and excluded, so they never receive a
    // hazmat violation.
    if (!ufvGkey.isPresent()) {
      LOGGER.error("hazmat validations are called with a unit other than UFV: " + inRequest);
      return false;
    }
    final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey.get());
    return ufvRequiresHazMatPlacementChecking(ufv);
  }

  /**
   * Makes sure that stow requests located in the supplied {@code inBlock}
   * obey hazmat rules.
   *
   * @param inBlock the overhang block to be examined.
   * @param inRequests whole or a subset of the current set of stow requests.
   * @param inModel the overall stow model.
   */
  protected void validateBlock(final IBlock inBlock, final List<IYardStowRequest> inRequests, final IYardStowModel inModel) {
    LOGGER.debug("validateBlock: " + inBlock + ", requestCount=" + inRequests.size() + ", timeFrame=" + inModel.getTimeFrame());
    final Yard yard = ContextHelper.getThreadYard();
    // Get the block geometry information
    final StackBlock stackBlock = StackBlock.hydrate(inBlock.getBlockGkey());
    // The block polygon is the starting area for the challengee search below.
    final Polygon blockPolygon = (Polygon) stackBlock.getAbnPolygon();

    final TimeFrame timeFrame = inModel.getTimeFrame();

    // The challengee search runs once per block and its result is shared by every request in that
    // block. It covers the whole block polygon plus the largest segregation outset, so it may hold
    // units far from a given target stack; the per-pair polygon tests decide real conflicts.
    final List<IPositionable> challengees = findCandidateChallengees(timeFrame, yard, blockPolygon);
    logChallengeeInfo(challengees);
    // and for each stow request
    for (final IYardStowRequest request : inRequests) {
      // The gkey is always present here, because isHazMatCheckRequired already dropped requests
      // without one.
      final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(request.getStowUnit().getUfvGkey().get());
      final Long stackGkey = request.getStowStack().getStackGkey();
      // Construct the stack's data holder
      final YardStackDataHolder dataHolder = YardStackDataHolder.createForStackGkey(stackGkey);
      // Fail-on-first is always true on this path, so each request gets at most the first conflict
      // found, not the full list.
      final BizViolation bv = validateYardStow(ufv, dataHolder, request.getTier(), timeFrame, true, challengees);
      if (bv != null) {
        // Add the exception to the request.
        request.addViolation(bv);
      }
    }
  }

  /**
   * Checks whether the supplied {@code inUfv} is either a hazardous or reefer unit.
   */
  protected boolean ufvRequiresHazMatPlacementChecking(final UnitFacilityVisit inUfv) {
    // A null requires-power value counts as false, so only units flagged hazardous or explicitly
    // powered are checked.
    return inUfv.getUfvUnit().getUnitIsHazard()
        || Boolean.TRUE.equals(inUfv.getUfvUnit().getUnitRequiresPower());
  }

  /**
   * Logs the supplied {@code inChallengees}, which are at
   * this point a superset of the units relevant for hazmat placement
   * checking.
   */
  protected void logChallengeeInfo(final List<IPositionable> inChallengees) {
    LOGGER.debug("challengees.size() = " + inChallengees.size());
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(Joiner.on(',').join(inChallengees));
    }
  }

  /**
   * Validates that the unit {@code inUfv} complies with the hazmat rules
   * if it is put at {@code inTargetTier} into a given yard {@code inTargetStack}.
   *
   * @param inUfv the potential challenger
   * @param inTargetStack a yard stack representing the stow "target"
   * @param inTargetTier  the target tier.
   * @param inTimeFrame the future time-frame. Not used in this method at this time.
   * @param inFailOnFirstError if {@code true}, return at the first error.
   *                           Otherwise, collect error data.
   * @param inChallengees list of positionables that are hazmat-significant and can potentially be an error cause.
   * @return a BizViolation object if the challenger cannot be stowed there. Otherwise, null.
   */
  @Nullable
  protected BizViolation validateYardStow(final UnitFacilityVisit inUfv,
                                                 final YardStackDataHolder inTargetStack,
                                                 final long inTargetTier,
                                                 final TimeFrame inTimeFrame,
                                                 final boolean inFailOnFirstError,
                                                 final List<IPositionable> inChallengees) {
    BizViolation bv = null;
    try {
      // Construct the challenger's half-hazmat check.
      final boolean challengerRequiresPower = Boolean.TRUE.equals(inUfv.getUfvUnit().getUnitRequiresPower());
      final HazCheckHalf challengerHch = makeChallengerHazCheckHalf(inUfv, inTargetStack, inTargetTier, challengerRequiresPower);
      // The following check provides early exit from the rule if unit stowage is invalid.
      confirmYardBinModelSupport(challengerHch.getBinDataHolder(), inUfv);
      // In case the unit requires power, the reefer part needs to be checked separately
      // vs the potential challengees. In this case rfrHch will be constructed
      // here. If the unit does not require power it stays null.
      HazCheckHalf challengerRfrHch = null;
      if (challengerRequiresPower) { // construct the rfr reference
        // This stays null if the reefer polygon cannot be calculated. In that case no forward
        // ignition check is run for this challenger.
        challengerRfrHch = makeChallengerRfrHazCheckHalf(challengerHch);
      }

      // Run the summary check
      for (final IPositionable challengee : inChallengees) {
        try {
          final HazCheckHalf challengeeHch = getGenHazCheckHalfFromPositionable(challengee);
          bv = validateChallengerVsChallengee(challengerHch, challengerRfrHch, challengeeHch, bv, inFailOnFirstError);
          if (inFailOnFirstError && (bv != null)) {
            return bv;
          }
        }
        catch (final BizViolation inBizViolation) {
          // A challengee whose half cannot be built is chained onto the result and the loop goes
          // on. With fail-on-first, the next call to validateChallengerVsChallengee sees the
          // non-null chain and returns it at once.
          bv = (bv != null) ? bv.appendToChain(inBizViolation) : inBizViolation;
        }
      }
    }
    catch (final BizViolation inBizViolation) {
      // This catch is only reached from building the challenger halves or from
      // confirmYardBinModelSupport. Both run before any challengee is checked, so no earlier chain
      // is lost.
      bv = inBizViolation;
    }
    return bv;
  }

  /**
   * Constructs the reefer haz check half for the challenger.
   *
   * @param inChallengerHch the "general" challenger's hazCheck half.
   * @return a reefer hcHalf for the challenger, or null if its reefer polygon can't be calculated.
   */
  @Nullable
  protected HazCheckHalf makeChallengerRfrHazCheckHalf(final HazCheckHalf inChallengerHch) {
    // The reefer part of the challenger gets its own polygon, checked separately.
    HazCheckHalf challengerRfrHch = null;
    final YardStackDataHolder yardStackDH = inChallengerHch.getBinDataHolder();
    final Polygon challengerRfrPolygonCm = yardStackDH.calculateReeferUnitPolygonCm(inChallengerHch.getNomLength());
    if (challengerRfrPolygonCm == null) {
      LOGGER.error("makeChallengerRfrHazCheckHalf(): " + "challengerRfrPolygonCm == null when challenger is reefer");
    } else {
      // The reefer half is always flagged open and reefer, and shares the general half's stack,
      // target tier and positionable.
      challengerRfrHch = new HazCheckHalf(
          challengerRfrPolygonCm,
          true,
          true,
          inChallengerHch.getBinDataHolder(),
          inChallengerHch.getTierIndex(),
          inChallengerHch.getPositionable()); // positionable is reused, not an error.
    }
    return challengerRfrHch;
  }

  /**
   * Ensure that Yard's bin model + dataHolder functions support a hazmat check.
   *
   * @param inYardStackDH a dataholder for the target yard stack.
   * @throws BizViolation if there is no hazmat support on the yard stack model dataholder.
   */
  protected void confirmYardBinModelSupport(@NotNull final YardStackDataHolder inYardStackDH, final UnitFacilityVisit inUfv) throws BizViolation {
    // If there is no direction, can't validate.
    final CompassDirectionEnum blockDoorOrientationCardinal = inYardStackDH.getBlockDirection();
    // Both a known block direction and a yard geodetic orientation are required. Either throw ends
    // validation of this request through the outer catch in validateYardStow, before any
    // challengee is examined.
    if (blockDoorOrientationCardinal == null || CompassDirectionEnum.UNKNOWN.equals(blockDoorOrientationCardinal)) {
      // There is no block direction or it could not resolve to a valid direction
      final BizViolation bv = BizViolation.create(
          YardPropertyKeys.YARD_STOW_HAZMAT_NO_BLOCK_DIR,
          (BizViolation) null,
          inUfv.getUfvUnit().getUnitId(),
          inYardStackDH);
      LOGGER.error(bv.getMessage());
      throw bv;
    }
    // The block has a direction, but the yard model also needs a geodetic anchor orientation.
    final Double yardCompassOrientationDeg = inYardStackDH.getYardModelGeodeticAnchorOrientation();
    if (yardCompassOrientationDeg == null) {
       // There is no geodetic orientation configured for the Yard Model.
       final BizViolation bv = BizViolation.create(
           YardPropertyKeys.YARD_STOW_HAZMAT_NO_YARD_ORIENTATION,
          (BizViolation) null,
          inUfv.getUfvUnit().getUnitId(),
          inYardStackDH);
      LOGGER.error(bv.getMessage());
      throw bv;
    }
  }

  /**
   * Builds a {@code HazCheckHalf} for the unit to be stowed as the challenger.
   *
   * @param inUfv the unit to be stowed
   * @param inTargetStack yard stack to ultimately hold the current challenger.
   * @param inTargetTier the tier where the challenger would eventually be stored once it is moved.
   * @param inRequiresPower whether the challenger requires power.
   * @return the hazmat check half data for the challenger.
   * @throws BizViolation if it can't be made.
   */
  @NotNull
  protected HazCheckHalf makeChallengerHazCheckHalf(final UnitFacilityVisit inUfv,
                                                    final YardStackDataHolder inTargetStack,
                                                    final long inTargetTier,
                                                    final boolean inRequiresPower) throws BizViolation {
    ContextHelper.getThreadDefaultYard();
    // A missing open-top flag is treated as open. Open units get different segregation polygons
    // and tier rules, so this default follows the stricter open-top path.
    Boolean isOpen = (Boolean) inUfv.getFieldValue(UnitField.UFV_PRIMARY_EQ_IS_OPEN);
    if (isOpen == null) {
      // paranoid security - just in case.
      LOGGER.error("makeGenHazCheckHalfFromPositionable(): isOpen == null, assuming TRUE for security!");
      isOpen = Boolean.TRUE;
    }
    // The challenger's polygon at the target stack, accounting for the equipment's length.
    final Polygon challengerPolygonCm =
        inTargetStack.calculatePolygonCmForCntrLength((EquipNominalLengthEnum) inUfv.getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH));
    if (challengerPolygonCm == null) {
      throw BizViolation.create(
          YardPropertyKeys.YARD_STOW_HAZMAT_NO_POLYGON,
          (BizViolation) null,
          inUfv.getUfvUnit().getUnitId(),
          inTargetStack);
    }
    // Read all needed ufv fields now and save them for later use.
    final MetafieldIdList metafieldList = new MetafieldIdList(new MetafieldId[]{
          UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH,
          UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH,
          UnitField.UFV_UNIT_ID,
          UnitField.UFV_REQUIRES_POWER, // determines "facing" polygon and search parameters
          UnitField.UFV_PRIMARY_EQ_IS_OPEN, // needed for calculating segregation vs neighboring ctr - easier to save it here
          UnitField.UFV_IS_HAZARDOUS, // easy access
          UnitField.UFV_HAZARDS, // needed for full hazmat check
    });
    final ValueObject vao = inUfv.getValueObject(metafieldList);
    // Field values are captured once in a saved-value positionable, so later hazard and id lookups
    // read this snapshot rather than the live ufv.
    final SavedValuePositionable positionable = new SavedValuePositionable(IPositionable.PositionType.UNIT_FACILITY_VISIT,
        inUfv.getPrimaryKey(),
        inUfv.getUfvLastKnownPosition().getPosSlot(),
        vao);
    // The tier is the target tier, so tier ranking compares the planned position with the
    // challengees' current tiers.
    return new HazCheckHalf(
        challengerPolygonCm,
        isOpen,
        inRequiresPower,
        inTargetStack,
        inTargetTier,
        positionable);
  }

  /**
   * Returns either a cached or freshly-constructed {@code HazCheckHalf} for the supplied {@code inPositionable}.
   * @param inPositionable the hazmat-significant unit to construct a {@code HazCheckHalf} for.
   * @return the matching instance for the yard-resident unit.
   * @throws BizViolation if it can't be made.
   */
  @NotNull
  protected HazCheckHalf getGenHazCheckHalfFromPositionable(@NotNull final IPositionable inPositionable) throws BizViolation {
    // The caches are instance fields, so halves built for yard units are reused across every block
    // and request this rule object executes. Lookups depend on IPositionable equality.
    HazCheckHalf half = _genHazCheckHalfCache.get(inPositionable);
    if (half == null) {
      half = makeGenHazCheckHalfFromPositionable(inPositionable);
      _genHazCheckHalfCache.put(inPositionable, half);
    } else {
      ++_genCacheAccessCount;
    }
    return half;
  }

  /**
   * Returns either a cached or freshly-constructed {@code HazCheckHalf} for the supplied {@code inPositionable} "reefer" polygon.
   * @param inPositionable the hazmat-significant unit to construct a {@code HazCheckHalf} for.
   * @return the matching instance for the yard-resident unit.
   * Can only be called for units that require power.
   */
  @NotNull
  protected HazCheckHalf getRfrGenHazCheckHalfFromPositionable(@NotNull final IPositionable inPositionable) throws BizViolation {
    HazCheckHalf half = _rfrHazCheckHalfCache.get(inPositionable);
    if (half == null) {
      half = makeRfrHazCheckHalfFromPositionable(inPositionable);
      // A null reefer half is not cached, so a unit without a yard stack is looked up again on
      // every call.
      if (half != null) {
        _rfrHazCheckHalfCache.put(inPositionable, half);
      }
    } else {
      ++_rfrCacheAccessCount;
    }
    return half;
  }

  /**
   * Ensures that a positionable actually contains a valid polygon in a nonnull state.
   *  @param inPositionable position subject to validation.
   * @param inPolygonCm polygon to check if null.
   */
  protected void throwIfNoPolygon(final IPositionable inPositionable, @Nullable Polygon inPolygonCm)
          throws BizViolation {
    if (inPolygonCm == null) {
      final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inPositionable.getUfvGkey());
      throw BizViolation.create(
              YardPropertyKeys.YARD_STOW_HAZMAT_NO_POLYGON,
              (BizViolation)null,
              ufv.getUfvUnit().getUnitId(),
              inPositionable.getPosSlot());
    }

  }

  /**
   * Constructs a {@code HazCheckHalf} for the supplied {@code inPositionable}.
   *
   * @param inPositionable the hazmat-significant unit to construct a {@code HazCheckHalf} for.
   * @return the matching instance for the yard-resident unit.
   * @throws BizViolation if it can't be made.
   */
  @NotNull
  protected HazCheckHalf makeGenHazCheckHalfFromPositionable(@NotNull final IPositionable inPositionable) throws BizViolation {
    final YardStackDataHolder yardStackDH = YardStackDataHolder.createYardStackDHforPositionable(inPositionable);
    if (yardStackDH == null) {
      final Yard yard = ContextHelper.getThreadDefaultYard();
      LOGGER.error(String.format("makeGenHazCheckHalfFromPositionable() : YardStackDH is null for positionable %s",
                                  inPositionable.getValueObject().getFieldString(UnitField.UNIT_EQ_ID_FULL)));
      throw BizViolation.create(
          ArgoPropertyKeys.INVALID_YARD_BIN,
          (BizViolation) null,
          inPositionable.getPosSlot(),
          yard.getYrdName());
    }
    // As for the challenger, a missing open flag falls back to open.
    Boolean isOpen = (Boolean) inPositionable.getValueObject().getFieldValue(UnitField.UFV_PRIMARY_EQ_IS_OPEN);
    if (isOpen == null) {
      // paranoid security - just in case.
      LOGGER.error("makeGenHazCheckHalfFromPositionable(): isOpen == null, assuming TRUE for security!");
      isOpen = Boolean.TRUE;
    }
    final long tierIndex = yardStackDH.getTierIndex(inPositionable.getPosSlot());
    final Polygon polygonCm = YardInventorySpatialUtils.calculatePositionablePolygonInYard(inPositionable);
    // Ensure this positionable has the values needed for processing - fail immediately if it does not.
    throwIfNoPolygon(inPositionable, polygonCm);

    return new HazCheckHalf(
        polygonCm,
        isOpen,
        false,
        yardStackDH,
        tierIndex,
        inPositionable);
  }

  /**
   * Constructs a reefer {@code HazCheckHalf} for the supplied {@code inPositionable}.
   *
   * @param inPositionable the hazmat-significant unit to construct a {@code HazCheckHalf} for.
   * @return the matching reefer instance for the yard-resident unit, or null if it has no yard stack.
   * @throws BizViolation if it can't be made.
   */
  @Nullable
  protected HazCheckHalf makeRfrHazCheckHalfFromPositionable(@NotNull final IPositionable inPositionable) throws BizViolation {
    final YardStackDataHolder yardStackDH = YardStackDataHolder.createYardStackDHforPositionable(inPositionable);
    if (yardStackDH == null) {
      final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inPositionable.getUfvGkey());
      ContextHelper.getThreadDefaultYard();
      LOGGER.error(String.format("getPrimaryEq() : yardstack is null for ufv %s", ufv));
      LOGGER.error(String.format("makeGenHazCheckHalfFromPositionable() : YardStackDH is null for positionable %s",
                                  inPositionable.getValueObject().getFieldString(UnitField.UNIT_EQ_ID_FULL)));
      return null;
    }
    // A slot whose tier cannot be resolved is treated as tier 0, so under tier ranking it counts
    // as the lowest position.
    Long tierIndex = yardStackDH.getTierIndex(inPositionable.getPosSlot());
    if (tierIndex == null) {
      // paranoid security
      tierIndex = 0L;
    }
    final Polygon polygonCm =
        yardStackDH.calculateReeferUnitPolygonCm((EquipNominalLengthEnum)inPositionable.getValueObject().getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH));
    // Ensure this positionable has the values needed for processing - fail immediately if it does not.
    throwIfNoPolygon(inPositionable, polygonCm);
    return new HazCheckHalf(polygonCm, true, true, yardStackDH, tierIndex, inPositionable);
  }

  /**
   * Finds a list of potential hazmat-significant challengees in the yard that may impact a challenger
   * located within the supplied polygon, extended by the maximum segregation outset.
   *
   * @param inTimeFrame  time frame for spatial search, necessary in case other stow rules require future
   *                     state to be considered by this rule
   * @param inYard        the yard under consideration.
   * @param inChallengerPolygonCm the polygon of the area whose surroundings are searched.
   * @return the hazardous or powered positionables located near enough to impact the challenger.
   */
  protected List<IPositionable> findCandidateChallengees(final TimeFrame inTimeFrame, final Yard inYard, final Polygon inChallengerPolygonCm) {
    // With no area of concern the list is empty, so every request in the block passes without any
    // hazmat check.
    final Polygon areaOfConcernCm = SegReqPolygonCalculator.getPolygonCmForMaxOutset(inChallengerPolygonCm);
    if (areaOfConcernCm == null) {
      LOGGER.error("findCandidateChallengees(): areaOfConcernCm == null");
      return new ArrayList<>();
    }
    // Only hazardous or powered units are of interest here.
    final Map<MetafieldId, Object> filterInfo = new HashMap<>();
    filterInfo.put(UnitField.UFV_IS_HAZARDOUS, true);
    filterInfo.put(UnitField.UFV_REQUIRES_POWER, true);
    // filtered by polygon boundaries
    final ISpatialPositionablesFinder spatialPositionablesFinder =
        (ISpatialPositionablesFinder)Roastery.getBean("spatialPositionablesFinder");
    return spatialPositionablesFinder.findVisiblePositionablesInPolygonCm(inYard, areaOfConcernCm, inTimeFrame, filterInfo);
  }

  /**
   * Performs validation of a challenger vs a challengee. Runs the reefer ignition sub-checks where applicable
   * and then the hazard-class-based sub-check.
   * @param inChallengerHch the challenger.
   * @param inChallengerRfrHch challenger's reefer half if applicable: non-null only when the challenger is a reefer.
   * @param inChallengeeHch challengee to check against.
   * @param inBizViolationChain a non-null reference implies that issues were recorded while going down the processing chain.
   * @param inFailOnFirstError return at the first sign of an error.
   * @return inBizViolationChain if it is not null, or a new one if there are errors,
   *         or otherwise return null.
   */
  @Nullable
  protected BizViolation validateChallengerVsChallengee(
      final HazCheckHalf inChallengerHch,
      @Nullable final HazCheckHalf inChallengerRfrHch,
      final HazCheckHalf inChallengeeHch,
      final  BizViolation inBizViolationChain,
      final boolean inFailOnFirstError) {
    BizViolation bv = inBizViolationChain;

    // Avoid false positives: skip the check if the challengee and the challenger are actually the same unit.
    if (!inChallengeeHch.getPositionable().getUfvGkey().equals(inChallengerHch.getPositionable().getUfvGkey())) {

      // Get the challengee's reefer status, for the ignition checks that follow.
      final IPositionable challengeePos = inChallengeeHch.getPositionable();
      Boolean challengeeIsReefer = (Boolean) challengeePos.getValueObject().getFieldValue(UnitField.UFV_REQUIRES_POWER);
      // A missing requires-power value counts as not a reefer.
      challengeeIsReefer = (challengeeIsReefer != null) && (challengeeIsReefer);

      // The ignition check works like this:
      // (1) both the incoming unit and the existing unit are reefers: no ignition check.
      // (2) if the incoming unit is a reefer but not the challengee, an ignition check is needed.
      // (3) if the incoming unit is a hazardous non-reefer but the challengee is a reefer, a reverse ignition check is needed.
      // (4) if neither challenger nor challengee are reefers, no ignition check is needed.
      if (inChallengerHch.isReefer() && inChallengerRfrHch != null && !challengeeIsReefer) { // (2)
        // If the challengerRfrHch is nonnull it implies that the challenger requires power.
        bv = validateChallengerIgnitionVsChallengee(inChallengerRfrHch, inChallengeeHch, bv, inFailOnFirstError);
      }
      // Stops before the reverse ignition and class checks once any violation exists, including
      // one passed in from earlier challengees.
      if (inFailOnFirstError && (bv != null)) {
        return bv;
      }
      if (inChallengerHch.isHazardous() && challengeeIsReefer && !inChallengerHch.isReefer()) { // (3)

        // The incoming unit is a hazardous non-reefer and the challengee is a reefer:
        // swap the roles, using the challengee's reefer polygon as the challenger.
        final  HazCheckHalf reverseChallengerHch;
        final  HazCheckHalf reverseChallengeeHch;
        final YardStackDataHolder challengeeYardStackDH = inChallengeeHch.getBinDataHolder();
        // This half's holder is declared non-null, so the branch only logs. When it fires, no
        // reverse ignition check is made.
        if (challengeeYardStackDH == null) {
          LOGGER.error("validateChallengerVsChallengee(): challengeeYardStackDH == null" + " - " + inChallengeeHch.getUnitId());
        } else {
          try {
            reverseChallengerHch = getRfrGenHazCheckHalfFromPositionable(inChallengeeHch.getPositionable());
            // In the reversed check the original challenger becomes a non-reefer challengee at its
            // target stack and tier, while the challengee's reefer polygon acts as the ignition
            // source.
            reverseChallengeeHch = new HazCheckHalf(inChallengerHch.getPolygonCm(),
                inChallengerHch.isOpen(),
                false,
                inChallengerHch.getBinDataHolder(),
                inChallengerHch.getTierIndex(),
                inChallengerHch.getPositionable());
            bv = validateChallengerIgnitionVsChallengee(reverseChallengerHch, reverseChallengeeHch, bv, inFailOnFirstError);
          }
          catch (BizViolation inBizViolation) {
            bv = inBizViolation;
          }
        }
      }
      if (inFailOnFirstError && (bv != null)) {
        return bv;
      }
      // Challengees that are only powered, not hazardous, take part in ignition checks alone and
      // skip the class-based segregation check.
      if (inChallengeeHch.isHazardous()) {
        bv = validateChallengerHazMatVsChallengee(inChallengerHch, inChallengeeHch, bv, inFailOnFirstError);
      }
    }
    return bv;
  }

  /**
   * Performs the hazard-class-based segregation test.
   *
   * @param inChallengerHch the HcHalf for this round's challenger.
   * @param inChallengeeHch the HcHalf data for this round's challengee.
   * @param inBizViolationChain a non-null reference implies that issues were recorded while going down the processing chain.
   * @param inFailOnFirstError return at the first sign of an error.
   * @return either  inBizViolationChain if it is not null, or a new one on the chain.
   */
  @Nullable
  protected BizViolation validateChallengerHazMatVsChallengee(
      final HazCheckHalf inChallengerHch,
      final HazCheckHalf inChallengeeHch,
      final @Nullable BizViolation inBizViolationChain,
      final boolean inFailOnFirstError) {
    BizViolation bv = inBizViolationChain;

    // Go down each hazmat spec for both the challenger and challengee.
    for (final HazardItem challengerHazItem : inChallengerHch.getHazItems()) {
      final ImdgClass challengerImdgClass = challengerHazItem.getHzrdiImdgClass();
      // Stuff that falls under limited quantity requirements is easily dismissed as irrelevant
      if (challengerHazItem.getHzrdiLtdQty()) {
        // Ltd Quantity status is a trump card that exempts this case from hazmat considerations.
        LOGGER.trace("validateChallengerHazMatVsChallengee(): challenger unit id" + inChallengerHch.getUnitId()
            + ", Class " + challengerImdgClass
            + " has limited quantity = TRUE");
        continue;
      } else {

        // get the segregation requirement
        for (final HazardItem challengeeHazItem : inChallengeeHch.getHazItems()) {
          final ImdgClass challengeeImdgClass = challengeeHazItem.getHzrdiImdgClass();
          // A limited quantity item on the challengee side is exempt from
          // hazmat segregation requirements as well.
          if (challengeeHazItem.getHzrdiLtdQty()) {
            LOGGER.trace("validateChallengerHazMatVsChallengee(): challengee unit id" + inChallengeeHch.getUnitId()
                + ", Class " + challengeeImdgClass
                + " has limited quantity = TRUE");
            continue;
          } else {
            SegReqTypeEnum segRequirement;
            final String challengerExplClass = challengerHazItem.calcExplosiveClass();
            final String challengeeExplClass = challengeeHazItem.calcExplosiveClass();
            // The compatibility matrix is used only when both items yield an explosive class. A
            // mixed pair falls back to the base-class general matrix.
            if ((challengerExplClass != null) && (challengeeExplClass != null)) {
              // Both are explosives: use the compatibility group matrix.
              final CompatibilityMatrix compatibilityMatrix= new CompatibilityMatrix();
              segRequirement = compatibilityMatrix.getSegRequirementForCompatibilityGroupPair(challengerExplClass, challengeeExplClass);

            } else {
              // Not both explosives: use the general segregation matrix by base class.
              final GeneralSegregationMatrix generalSegMatrix = new GeneralSegregationMatrix();
              segRequirement = generalSegMatrix.getSegRequirementForClassPair(
                  challengerImdgClass.getBaseClass(),
                  challengeeImdgClass.getBaseClass());
              // The general matrix may define a class pair in one order only, so an UNDEFINED
              // result is looked up again with the classes swapped before it is accepted.
              if (SegReqTypeEnum.UNDEFINED.equals(segRequirement)) {
                // If that fails, run another search with the classes swapped.
                segRequirement = generalSegMatrix.getSegRequirementForClassPair(challengeeImdgClass.getBaseClass(), challengerImdgClass.getBaseClass());
              }
            }

            LOGGER.trace("validateChallengerHazMatVsChallengee(): challenger id = " + inChallengerHch.getUnitId()
                         + ", challenger pos slot = " + inChallengerHch.getPosSlot()
                         + ", inChallengerHch.getPolygonCm() = " + inChallengerHch.getPolygonCm());
            Polygon challengerPolygonForSegReqCm = SegReqPolygonCalculator.calculatePolygonCmForSegRequirement(
                    inChallengerHch.getPolygonCm(), segRequirement,
                    inChallengerHch.isOpen(), inChallengeeHch.isOpen());
            LOGGER.trace("validateChallengerHazMatVsChallengee(): challenger id = " + inChallengerHch.getUnitId() +
                         ", challenger pos slot = " + inChallengerHch.getPosSlot() + ", challengerPolygonForSegReqCm = " + challengerPolygonForSegReqCm);
            // A null requirement polygon means no conflict is recorded for this item pair.
            if (challengerPolygonForSegReqCm != null) {
              // Open-top tier ranking applies only to AWAY_FROM. If just the challenger is closed,
              // the conflict stays only when the challenger sits higher: closed at tier 3 over
              // open at tier 1 conflicts, closed at 1 under open at 2 does not. The other way
              // round applies when just the challengee is closed. If both are open, the
              // intersection result stands.
              boolean thereIsAConflict = inChallengeeHch.getPolygonCm().intersects(challengerPolygonForSegReqCm);
              // If open tops are involved, check for tier ranking.
              if (thereIsAConflict && SegReqTypeEnum.AWAY_FROM.equals(segRequirement) && (inChallengerHch.isOpen() || inChallengeeHch.isOpen())) {
                // When exactly one of the two is open, the conflict only remains if the closed one sits higher.
                // TODO define what ranking means in case both are opens - for now, err on the side of caution and leave it conflicting.
                final long challengerTier = inChallengerHch.getTierIndex();
                final long challengeeTier = inChallengeeHch.getTierIndex();
                if (!inChallengerHch.isOpen()) {
                  thereIsAConflict = challengerTier > challengeeTier;
                } else if (!inChallengeeHch.isOpen()) {
                  thereIsAConflict = challengeeTier > challengerTier;
                }
              }
              LOGGER.trace("validateChallengerHazMatVsChallengee(): conflict = " + thereIsAConflict
                  + ", challengee id = " + inChallengeeHch.getUnitId()
                  + ", challengee pos slot = " + inChallengeeHch.getPosSlot()
                  + ", challengeePolygonCm == " + inChallengeeHch.getPolygonCm());
              if (thereIsAConflict) {
                // Each new violation takes the previous chain as its nested violation, so the
                // newest conflict heads the chain.
                bv = addSegBizViolation(bv, segRequirement, inChallengerHch.getUnitId(), inChallengeeHch.getUnitId(), inChallengeeHch.getPosSlot());
              }
            }
          }
          // With fail-on-first, the inner loop stops at the first recorded conflict and the outer
          // check below stops the remaining challenger items.
          if (inFailOnFirstError && (bv != null)) {
            break;
          }
        }
      }
      if (inFailOnFirstError && (bv != null)) {
        break;
      }
    }

    return bv;
  }

  /**
   * Adds a segregation violation to the supplied {@code inBv}, or creates a new one if {@code inBv} is null.
   */
  protected BizViolation addSegBizViolation(@Nullable BizViolation inBv,
                                            final SegReqTypeEnum inSegRequirement,
                                            final String inChallengerUnitId,
                                            final String inChallengeeUnitId,
                                            final String inChallengeePosSlot) {
    // A null inBv starts a new chain; otherwise the new violation wraps the existing one.
    inBv = BizViolation.create(
        getPropertKeyFromSegReq(inSegRequirement),
        inBv,
        inChallengerUnitId,
        inChallengeeUnitId,
        inChallengeePosSlot);
    return inBv;
  }

  /**
   * Returns a {@code PropertyKey} that provides a human-readable reason for a validation failure.
   * @param inSegReq the segregation requirement for a given pair of challenger/challengee.
   * @return  a {@code PropertyKey} corresponding to inSegReq.
   */
  protected PropertyKey getPropertKeyFromSegReq(final SegReqTypeEnum inSegReq) {
    switch (inSegReq) {
      case AWAY_FROM:
        return YardPropertyKeys.YARD_STOW_HAZMAT_AWAY_FROM;
      case SEPARATED_FROM:
        return YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM;
      case COMPARTMENT_FROM:
        return  YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM;
      case LONGITUDINALLY_FROM:
        return YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM;
      default:
        LOGGER.error("getPropertKeyFromSegReq(): PropertyKey for inSegReq is undefined: " + inSegReq);
        // Requirements with no dedicated message, including UNDEFINED, are reported as needing a
        // hand check rather than being ignored.
        return  YardPropertyKeys.YARD_STOW_HAZMAT_HAND_CHECK;
    }
  }

  /**
   * Checks the reefer (ignition source) challenger against each non-limited-quantity hazard item
   * of the challengee, using the ignition segregation matrix.
   *
   * @param inChallengerHch the challenger
   * @param inChallengeeHch the challengee
   * @param inBizViolationChain a non-null reference implies that issues were recorded while going down the processing chain.
   * @param inFailOnFirstError return at the first sign of an error.
   * @return either inBizViolationChain or a new one on the chain.
   */
  @Nullable
  protected BizViolation validateChallengerIgnitionVsChallengee(
      final HazCheckHalf inChallengerHch,
      final HazCheckHalf inChallengeeHch,
      final BizViolation inBizViolationChain,
      final boolean inFailOnFirstError) {
    BizViolation bv = inBizViolationChain;
    final IgnitionSegregationMatrix ignitionSegMatrix = new IgnitionSegregationMatrix();
    for (final HazardItem challengeeHazItem : inChallengeeHch.getHazItems()) {
      final ImdgClass challengeeImdgClass = challengeeHazItem.getHzrdiImdgClass();
      if (challengeeHazItem.getHzrdiLtdQty()) {
        // Ltd Quantity status is a trump card that exempts this case from hazmat considerations.
        LOGGER.trace("validateChallengerIgnitionVsChallengee(): challengee unit id" + inChallengeeHch.getUnitId() + ", Class " + challengeeImdgClass + " has limited quantity = TRUE");
        continue;
      }
      else {
        final SegReqTypeEnum segRequirement = ignitionSegMatrix.getSegRequirementForClass(challengeeImdgClass);
        final Polygon challengerPolygonForSegReqCm = SegReqPolygonCalculator.calculatePolygonCmForSegRequirementRfr(
            inChallengerHch.getPolygonCm(),
            segRequirement,
            true,
            inChallengeeHch.isOpen());
        LOGGER.trace("validateChallengerIgnitionVsChallengee(): challenger id = " + inChallengerHch.getUnitId() +
                     ", challenger pos slot = " + inChallengerHch.getPosSlot() + ", inChallengerHch.getPolygonCm() = " + inChallengerHch.getPolygonCm());
        LOGGER.trace("validateChallengerIgnitionVsChallengee(): "
                    + "challenger id = " + inChallengerHch.getUnitId() + ", challengerPolygonForSegReqCm == " + challengerPolygonForSegReqCm);
        if (challengerPolygonForSegReqCm != null) {
          boolean thereIsAConflict  = inChallengeeHch.getPolygonCm().intersects(challengerPolygonForSegReqCm);

          // A closed challengee only conflicts if it sits higher than the challenger.
          if (thereIsAConflict && SegReqTypeEnum.AWAY_FROM.equals(segRequirement) &&  !inChallengeeHch.isOpen()) {
            final long challengerTier = inChallengerHch.getTierIndex();
            final long challengeeTier = inChallengeeHch.getTierIndex();
            // A reefer at tier 1 with a closed challengee at tier 2 conflicts. At equal tiers, or
            // with the challengee lower, the conflict is cleared. An open challengee keeps the
            // plain intersection result.
            thereIsAConflict  = challengeeTier > challengerTier;
          }
          LOGGER.trace("validateChallengerIgnitionVsChallengee(): "
              + "conflict = " + thereIsAConflict
              + ", challengee id = " + inChallengeeHch.getUnitId()
              + ", challengeePolygonCm == " +  inChallengeeHch.getPolygonCm());
          if (thereIsAConflict) {
            bv = addSegBizViolation(bv, segRequirement, inChallengerHch.getUnitId(), inChallengeeHch.getUnitId(), inChallengeeHch.getPosSlot());
          }
        }
      }
      if (inFailOnFirstError && (bv != null)) {
        break;
      }
    }
    return bv;
  }

  /**
   * Wrapper class that brings together info crucial for hazmat checking.
   */
  protected static class HazCheckHalf {

    private final Polygon _polygonCm;
    private final boolean _isOpen;
    private final boolean _isReefer;
    private final YardStackDataHolder _binDH;
    private final long  _tierIndex;
    private final IPositionable _positionable;

    /**
     * The tier is unboxed on assignment, so a null tier cannot be stored.
     */
    HazCheckHalf(@NotNull final Polygon inPolygonCm,
                 final boolean inIsOpen,
                 final boolean inIsReefer,
                 @NotNull final YardStackDataHolder inBinDH,
                 @NotNull final Long inTierIndex,
                 @NotNull final  IPositionable inPositionable) {
      super();
      _polygonCm = inPolygonCm;
      _isOpen = inIsOpen;
      _isReefer = inIsReefer;
      _binDH = inBinDH;
      _tierIndex = inTierIndex;
      _positionable = inPositionable;
    }

    @NotNull
    protected Polygon getPolygonCm() {
      return _polygonCm;
    }

    protected boolean isHazardous() {
      final Boolean isHazardous = (Boolean)_positionable.getValueObject().getFieldValue(UnitField.UFV_IS_HAZARDOUS);
      // A missing hazardous flag counts as not hazardous.
      if (isHazardous != null) {
        return isHazardous;
      } else {
        return false;
      }
    }

    @NotNull
    protected List<HazardItem> getHazItems() {
      // No hazards reference, or no stored Hazards record, yields an empty list. Class-based and
      // ignition checks then find nothing to compare.
      final Serializable hazardsGkey = (Serializable)_positionable.getValueObject().getFieldValue(UnitField.UFV_HAZARDS);
      if (hazardsGkey == null) {
        return Collections.emptyList();
      }
      final Hazards hazards = (Hazards) HibernateApi.getInstance().get(Hazards.class, hazardsGkey);
      if (hazards == null) {
        return Collections.emptyList();
      }
      return hazards.getHzrdItems();
    }

    protected boolean isOpen() {
      return _isOpen;
    }

    protected boolean isReefer() {
      return _isReefer;
    }

    protected EquipNominalLengthEnum getNomLength() {
      return (EquipNominalLengthEnum) _positionable.getValueObject().getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH);
    }

    @NotNull
    protected YardStackDataHolder getBinDataHolder() {
      return _binDH;
    }

    protected long getTierIndex() {
      return _tierIndex;
    }

    protected IPositionable getPositionable() {
      return _positionable;
    }

    protected String getPosSlot() {
      final EquipBasicLengthEnum basicLength = (EquipBasicLengthEnum)_positionable.getValueObject().getFieldValue(UnitField.EQ_BASIC_LENGTH);
      // The slot name is built from the stored tier, so for a challenger it names the target slot
      // rather than the unit's current one.
      return _binDH.getSlotName(basicLength, _tierIndex);
    }

    protected String getUnitId() {
      return _positionable.getValueObject().getFieldString(UnitField.UFV_UNIT_ID);
    }
  }

  // ----------------------------------------------------------------
  // CLASS VARIABLES
  // ----------------------------------------------------------------

  /**
   * LOGGER instance used to log this class.
   */
  protected static final Logger LOGGER = Logger.getLogger(YardHazmatRule.class);

  // ----------------------------------------------------------------
  // INSTANCE VARIABLES
  // ----------------------------------------------------------------

  /**
   * Cache representing the full generic hazmat halves per positionable.
   */
  protected final  Map<IPositionable, HazCheckHalf> _genHazCheckHalfCache = new HashMap<>();

  /**
   * Cache representing the reefer-like hazmat halves per positionable.
   */
  protected final  Map<IPositionable, HazCheckHalf> _rfrHazCheckHalfCache = new HashMap<>();

  /**
   * Number of times an existing gen-type HC half has been accessed.
   */
  protected int _genCacheAccessCount = 0;

  /**
   * Number of times an existing reefer-type HC half has been accessed.
   */
  protected int _rfrCacheAccessCount = 0;
}
