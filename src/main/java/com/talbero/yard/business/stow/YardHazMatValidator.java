/*
 * Checks proposed yard slots for hazardous-cargo segregation conflicts with units already stowed
 * nearby, treating powered reefer units as ignition sources. The batch entry point loads each
 * request's unit visit and fetches the nearby candidate units ("challengees") once, from the block
 * of the first request that needs checking. It then compares the unit being placed (the
 * challenger) with each challengee, adding any conflicts to a BizViolation chain. Each side of a
 * comparison is a HazCheckHalf: unit visit, footprint polygon in centimetres, open and reefer
 * flags, stack bin and tier. Challengee halves are cached per positionable in two instance maps
 * that persist across calls, while two of the interface methods only throw
 * NotImplementedException.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.model.AbstractCntrSection;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.ISpatialPositionablesFinder;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.hazmat.GeneralSegregationMatrix;
import com.talbero.yard.business.stow2.hazmat.IgnitionSegregationMatrix;
import com.talbero.yard.business.stow2.hazmat.ReeferUnitPolygonCalculator;
import com.talbero.yard.business.stow2.hazmat.SegReqPolygonCalculator;
import com.talbero.yard.business.stow2.hazmat.SegReqTypeEnum;
import com.talbero.yard.business.stow2.hazmat.YardInventorySpatialUtils;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The class YardHazMatValidator checks yard stow positions for HazMat segregation conflicts. Note that it handles
 * reefers, which require power, as potential ignition sources that need to be accounted for.
 */
public class YardHazMatValidator implements IYardStowValidator {

  /**
   * Logs at error level and then throws NotImplementedException on every call, so placement checks
   * only happen through validateContainerAndPositionSuitability and the public validateYardStow.
   */
  @Override
  public void validateStowPositions(UnitFacilityVisit inUfv, List<StowValidationRequest> inRequestList, TimeFrame inTimeFrame) {
    LOGGER.error("validateStowPositionsForHazMat(): not implemented");
    throw new NotImplementedException(getClass().getName() + ".validateStowPositions()");
  }

  @Nullable
  @Override
  public List<StowValidationRequest> findSuitableStowPositions(UnitFacilityVisit inUfv, List<StowValidationRequest> inRequestList, TimeFrame inTimeFrame) {
    LOGGER.error("findSuitableStowPositionsForHazMat(): not implemented");
    throw new NotImplementedException(getClass().getName() + ".findSuitableStowPositions()");
  }

  /**
   * Batch entry point that reports through the requests rather than by throwing. Each request
   * whose unit is hazardous or powered, and which does not set the skip flag, is run through the
   * private validateYardStow against one shared challengee list. Any violation is appended to that
   * request. The list is built from the block of the first request that gets checked, so later
   * requests in other blocks are compared with that same list.
   */
  @Override
  public void validateContainerAndPositionSuitability(List<StowValidationRequest> inRequestList, TimeFrame inTimeFrame) {
    // An empty batch returns after the warning, and none of the summary logging below runs.
    if (inRequestList.isEmpty()) {
      LOGGER.warn("Placement check request list is empty; return without further execution.");
      return;
    }
    // blockPolygon also marks whether the challengees have been fetched yet; it stays null until
    // the first request that needs checking.
    Polygon blockPolygon = null;
    List<IPositionable> challengees = null;
    // Set only once a request is actually checked, so a batch made up entirely of exempt or
    // skipped requests produces no cache or summary logging.
    boolean logHazMatValidatorInfo = false;
    for (StowValidationRequest request : inRequestList) {
      // The request carries only the visit gkey, so the unit visit is loaded through Hibernate for
      // each request, including ones that turn out to be exempt.
      UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class,
                                                                                 request.getUfvGKey());
      // Exempt units are judged by the same hazardous-or-powered rule used inside
      // validateYardStow, so skipping them here changes no outcome apart from the skip flag.
      if (!ufvRequiresHazMatPlacementChecking(ufv) || request.isSvrSkipHazMatValidation()) {
        // No need to do anything for this item, go on to the next one without complaint.
        continue;
      }
      logHazMatValidatorInfo = true;
      if (blockPolygon == null) {
        String svrPosSlotWithTier = request.getSvrPosSlotWithTier();
        if (svrPosSlotWithTier == null) {
          LOGGER.error("the field _svrPosSlotWithTier of a stow validation request object should not be null");
          // break rather than continue: this request and every later one are left without a
          // message, while the summary logging still runs because the flag is already set.
          break;
        }
        // The challengees are looked up once, using the block of the first request that needs checking.
        blockPolygon = getBlockPolygonFromPosSlotAndTier(svrPosSlotWithTier);
        // Same early exit when the slot's stack or block cannot be resolved; no violation is
        // attached to any request.
        if (blockPolygon == null) {
          LOGGER.error("block polygon is null for the block containing the posSlot " + svrPosSlotWithTier);
          break;
        }

        // The search area is the whole block expanded by the largest segregation outset, so one
        // query covers every slot in that block.
        challengees = findCandidateChallengees(
                inTimeFrame,
                ContextHelper.getThreadYard(),
                blockPolygon);
        // findCandidateChallengees returns an empty list rather than null when the area of concern
        // cannot be built, so an empty block still lets checking proceed.
        if (challengees == null) {
          LOGGER.error("findCandidateChallengees() returned null for the block polygon " +
                        blockPolygon.toString() + ", created for the stow validation request with ufv gkey " +
                        request.getUfvGKey());
          break;
        }
        logChallengeeInfo(challengees);
      }
      // The request's fail-first flag decides whether the result is the first conflict found or a
      // chain of every conflict against the shared challengees.
      BizViolation bv = validateYardStow(
              ufv,
              request.getSvrPosSlotWithTier(),
              inTimeFrame,
              request.isSvrFailOnFirstError(),
              challengees);
      if (bv != null) {
        // The violation is attached to the request, so callers inspect each request's messages
        // after the call instead of catching an exception.
        request.appendMessage(bv);
      }
    }
    // Cache sizes and hit counts reflect every call made on this instance, since nothing in the
    // class clears the maps or resets the counters.
    if (logHazMatValidatorInfo) {
      logSvrInfo(inRequestList);
      logCacheInfo("_genHazCheckHalfCache", _genHazCheckHalfCache);
      logCacheInfo("_rfrHazCheckHalfCache", _rfrHazCheckHalfCache);
      LOGGER.debug("validateContainerAndPositionSuitability(): _genCacheAccessCount = " + _genCacheAccessCount);
      LOGGER.debug("validateContainerAndPositionSuitability(): _rfrCacheAccessCount = " + _rfrCacheAccessCount);
    }
  }

  /**
   * Currently this is the definition of requiring HAZMAT or reefer placement checking.
   *
   * @param inUfv
   * @return if the UFV should have HazMat placement checking
   */
  private static boolean ufvRequiresHazMatPlacementChecking(UnitFacilityVisit inUfv) {
    // requires-power is a Boolean that may be null; Boolean.TRUE.equals treats null as false, so
    // only an explicit true makes an unpowered, non-hazardous unit count.
    return inUfv.getUfvUnit().getUnitIsHazard() ||
           Boolean.TRUE.equals(inUfv.getUfvUnit().getUnitRequiresPower());
  }

  /**
   * The per-request listing is built only when TRACE is enabled, which avoids string building and
   * equipment lookups at normal log levels.
   */
  private void logSvrInfo(List<StowValidationRequest> inSvrs) {
    LOGGER.debug("logSvrInfo(): inSvrs.size() = " + inSvrs.size());
    if (LogUtils.isLoggerEnabledFor(LOGGER, Level.TRACE)) {
      StringBuilder sb = new StringBuilder();
      sb.append("logSvrInfo(): inSvrs - ");
      for (StowValidationRequest svr : inSvrs) {
        sb.append(svr.getSvrUnit().getSuEquipId() + "/" + svr.getSvrPosSlotWithTier() + ", ");
      }
      LOGGER.trace(sb);
    }
  }

  /**
   * At TRACE, lists the unit id and slot of each cached half; getPosSlot rebuilds each slot name
   * from the half's bin and tier.
   */
  private void logCacheInfo(String inCacheName, Map<IPositionable, HazCheckHalf> inCache) {
    LOGGER.debug("logCacheInfo(): " + inCacheName + ".size() = " + inCache.size());
    if (LogUtils.isLoggerEnabledFor(LOGGER, Level.TRACE)) {
      StringBuilder sb = new StringBuilder();
      sb.append("logGenCacheInfo(): " + inCacheName + " - ");
      for (HazCheckHalf half : inCache.values()) {
        sb.append(half.getUfv().getUfvUnit().getUnitId() + "/" + half.getPosSlot() + ", ");
      }
      LOGGER.trace(sb);
    }
  }

  /**
   * At TRACE, each challengee's unit visit is hydrated only to get its unit id, so this costs one
   * load per challengee when enabled.
   */
  private void logChallengeeInfo(List<IPositionable> inChallengees) {
    LOGGER.debug("logChallengeeInfo(): challengees.size() = " + inChallengees.size());
    if (LogUtils.isLoggerEnabledFor(LOGGER, Level.TRACE)) {
      StringBuilder sb = new StringBuilder();
      sb.append("logChallengeeInfo(): challengees - ");
      for (IPositionable positionable : inChallengees) {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(positionable.getUfvGkey());
        sb.append(ufv.getUfvUnit().getUnitId() + "/" + positionable.getPosSlot() + ", ");
      }
      LOGGER.trace(sb);
    }
  }

  /**
   * Single-unit entry point: returns null at once for units that are neither hazardous nor
   * powered. Otherwise it searches around the block holding the given slot and runs the private
   * overload with fail-first off, so every conflict found is chained into the result.
   */
  @Nullable
  @Override
  public BizViolation validateYardStow(UnitFacilityVisit inUfv, String inPosSlotWithTier, TimeFrame inTimeFrame) {
    BizViolation bv = null;
    if (!ufvRequiresHazMatPlacementChecking(inUfv)) {
      return bv;
    }
    // The block polygon is passed straight to the challengee search here, with none of the null
    // checks the batch method makes.
    Polygon blockPolygon = getBlockPolygonFromPosSlotAndTier(inPosSlotWithTier);
    List<IPositionable> challengees = findCandidateChallengees(
            inTimeFrame,
            ContextHelper.getThreadYard(),
            blockPolygon);
    logChallengeeInfo(challengees);
    bv = validateYardStow(
            inUfv,
            inPosSlotWithTier,
            inTimeFrame,
            false,
            challengees);

    return bv;
  }
  
  /**
   * The model is like this:
   * <br>- confirm that all the right pieces are in place to analyze the challenger
   * <br>- for each challengee, validate the challenger against it,
   * <br>  checking for bad access to challengee data that depends on the
   * <br>  relationship between the challenger and the challengee.
   *
   * @param inUfv
   * @param inPosSlotWithTier
   * @param inTimeFrame
   * @param inFailOnFirstError
   * @param inChallengees
   * @return
   */
  @Nullable
  private BizViolation validateYardStow(
      UnitFacilityVisit inUfv,
      String inPosSlotWithTier,
      TimeFrame inTimeFrame,
      boolean inFailOnFirstError,
      List<IPositionable> inChallengees
      ) {

    // bv accumulates the chain: each helper receives the current chain and returns it, possibly
    // extended with new violations.
    BizViolation bv = null;

    // Re-checked here so the private overload also returns null for exempt units when called
    // directly.
    if (ufvRequiresHazMatPlacementChecking(inUfv)) {
      try {
        // Computed once; it both marks the challenger half as a reefer and decides whether a
        // second, ignition-source half is built.
        boolean challengerRequiresPower = Boolean.TRUE.equals(inUfv.getUfvUnit().getUnitRequiresPower());
        // Throws when the slot does not resolve to a yard stack or no footprint can be built; the
        // outer catch then makes that the only result, and no challengee is compared.
        HazCheckHalf challengerHch = makeChallengerHazCheckHalf(
                inUfv,
                inPosSlotWithTier, challengerRequiresPower);
        // Must pass before any comparison, because the segregation polygons are computed relative
        // to block direction and yard orientation; a failure throws into the outer catch.
        confirmYardBinModelSupport(
                challengerHch.getBin(),
                inUfv,
                inPosSlotWithTier);

        // Stays null for unpowered challengers and also when the reefer footprint cannot be
        // computed; in both cases the ignition check against non-reefer challengees is skipped.
        HazCheckHalf challengerRfrHch = null;
        if (challengerRequiresPower) {
          challengerRfrHch = makeChallengerRfrHazCheckHalf(challengerHch);
        }

        for (IPositionable challengee : inChallengees) {
          try {
            // A failure to build a challengee's half is chained at the catch below and the loop
            // moves on. In fail-first mode the next comparison hands back the already non-null
            // chain, so the method then returns.
            HazCheckHalf challengeeHch = getGenHazCheckHalfFromPositionable(challengee);
            bv = validateChallengerVsChallengee(
                    challengerHch,
                    challengerRfrHch,
                    challengeeHch,
                    bv,
                    inFailOnFirstError);
            // Returns as soon as any violation exists, leaving the remaining challengees
            // unexamined.
            if (inFailOnFirstError && bv != null) {
              return bv;
            }
          } catch (BizViolation inBizViolation) {
            bv = (bv != null) ? bv.appendToChain(inBizViolation) : inBizViolation;
          }
        }

      } catch (BizViolation inBizViolation) {
        // Only the setup steps before the loop can throw to here, and bv is still null at that
        // point, so nothing accumulated is lost.
        bv = inBizViolation;
      }
    }

    return bv;

  }


  /**
   * Builds the reefer's ignition-source footprint from its stack, the section's default door
   * direction and the unit's nominal length. The half is marked open and reefer and reuses the
   * challenger's bin, tier and positionable. Null is returned, with an error logged, when no
   * footprint can be calculated.
   */
  @Nullable
  private HazCheckHalf makeChallengerRfrHazCheckHalf(HazCheckHalf inChallengerHch) {
    HazCheckHalf challengerRfrHch;
    Polygon challengerRfrPolygonCm = calculateRfrUnitPolygonCmInYard(
            inChallengerHch.getDoors(),
            inChallengerHch.getBin(),
            inChallengerHch.getNomLength());
    if (challengerRfrPolygonCm == null) {
      LOGGER.error("makeChallengerRfrHazCheckHalf(): challengerRfrPolygonCm == null when challenger is reefer");
      challengerRfrHch = null;
    } else {
      challengerRfrHch = new HazCheckHalf(inChallengerHch.getUfv(),
                                          challengerRfrPolygonCm,
                                          true,
                                          true,
                                          inChallengerHch.getBin(),
                                          inChallengerHch.getTierIndex(),
                                          inChallengerHch.getPositionable()
      );
    }
    return challengerRfrHch;
  }

  /**
   * Resolves the slot to its yard stack and returns the polygon of the StackBlock found at
   * ancestor level 2 of that stack; returns null, after logging, when the slot does not name a
   * yard stack.
   */
  private Polygon getBlockPolygonFromPosSlotAndTier(String inPosSlotWithTier) {
    final Yard yard = ContextHelper.getThreadYard();
    YardStack yardStack = getYardStackFromPosSlotAndTier(inPosSlotWithTier, yard);
    if (yardStack == null) {
      LOGGER.error(String.format("getBlockPolygonFromPosSlotAndTier(): getYardStackFromPosSlotAndTier returned null for %s",
                                 inPosSlotWithTier));
      return null;
    }
    AbstractBin yardBlock = yardStack.findAncestorBinAtLevel(2L);
    StackBlock stackBlock = StackBlock.downcast(yardBlock);
    return (Polygon) stackBlock.getAbnPolygon();
  }


  // The block direction and the yard orientation are needed to calculate the segregation polygons in the right direction.

  private static void confirmYardBinModelSupport(AbstractBin inYardStackBin, UnitFacilityVisit inUfv, String inPosSlotWithTier) throws
                                                                                                                     BizViolation {
    // The stack's grandparent bin is taken as the block and the block's parent as the yard bin
    // model. NO_BLOCK_DIR is thrown when the block direction is null or UNKNOWN, and
    // NO_YARD_ORIENTATION when the anchor orientation is null; both messages carry the unit id and
    // slot. The orientation value itself is only checked for presence.
    StackBlock positionableBlock = (StackBlock) HibernateApi.getInstance().downcast(
            inYardStackBin.getAbnParentBin().getAbnParentBin(), StackBlock.class);
    CompassDirectionEnum blockDoorOrientationCardinal = positionableBlock.getStkblkDirection();
    if ((blockDoorOrientationCardinal == null) || (CompassDirectionEnum.UNKNOWN.equals(blockDoorOrientationCardinal))) {
      throw BizViolation.create(YardPropertyKeys.YARD_STOW_HAZMAT_NO_BLOCK_DIR,
                                null,
                                inUfv.getUfvUnit().getUnitId(),
                                inPosSlotWithTier);
    }
    AbstractBin yardBinModelBin = positionableBlock.getAbnParentBin();
    Double yardCompassOrientationDeg = yardBinModelBin.getAbnGeodeticAnchorOrientation();
    if (yardCompassOrientationDeg == null) {
      throw BizViolation.create(YardPropertyKeys.YARD_STOW_HAZMAT_NO_YARD_ORIENTATION,
                                null,
                                inUfv.getUfvUnit().getUnitId(),
                                inPosSlotWithTier);
    }
  }

  /**
   * Builds the half for the unit being placed. It throws INVALID_YARD_BIN for an unresolvable
   * slot, or NO_POLYGON when the footprint is missing. The positionable stays null because the
   * challenger is not yet stowed in the yard, unlike challengee halves.
   */
  @NotNull
  private static HazCheckHalf makeChallengerHazCheckHalf(
      UnitFacilityVisit inUfv,
      String inPosSlotWithTier,
      boolean inRequiresPower
      ) throws BizViolation {
    // Uses the thread's default yard, both for stack lookup and for the yard name in the
    // INVALID_YARD_BIN message.
    final Yard yard = ContextHelper.getThreadDefaultYard();
    YardStack challengerYardStack = getYardStackFromPosSlotAndTier(inPosSlotWithTier, yard);
    boolean isOpen = false;
    Polygon challengerPolygonCm = null;
    if (challengerYardStack == null) {
      throw BizViolation.create(ArgoPropertyKeys.INVALID_YARD_BIN, null, inPosSlotWithTier, yard.getYrdName());
    } else {
      // The tier index is parsed from the full slot string, which must include the tier for the
      // AWAY_FROM tier comparisons to mean anything.
      long tierIndex = challengerYardStack.getTierIndexFromInternalSlotString(inPosSlotWithTier);

      Equipment challengerPrimaryEq = inUfv.getUfvUnit().getPrimaryEq();
      if (challengerPrimaryEq == null) {
        LOGGER.error("makeChallengerHazCheckHalf(): challengerPrimaryEq == null.");
      } else {
        isOpen = challengerPrimaryEq.getEqIsOpen();
        challengerPolygonCm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(
                challengerYardStack,
                challengerPrimaryEq.getEqEquipType().getEqtypNominalLength());
      }

      // Covers both a missing primary equipment, which leaves the polygon null, and the calculator
      // itself returning null.
      if (challengerPolygonCm == null) {
        throw BizViolation.create(YardPropertyKeys.YARD_STOW_HAZMAT_NO_POLYGON,
                                  null,
                                  inUfv.getUfvUnit().getUnitId(),
                                  inPosSlotWithTier);
      }

      return new HazCheckHalf(
              inUfv,
              challengerPolygonCm,
              isOpen,
              inRequiresPower,
              challengerYardStack,
              tierIndex,
              null);
    }
  }

  /**
   * Memoizes general halves per positionable in the instance cache, relying on IPositionable's
   * equals and hashCode. A build that throws never reaches put, so a failing challengee is retried
   * on every lookup. Only cache hits are counted.
   */
  @NotNull
  private HazCheckHalf getGenHazCheckHalfFromPositionable(IPositionable inPositionable) throws BizViolation {
    HazCheckHalf half = _genHazCheckHalfCache.get(inPositionable);
    if (half == null) {
      half = makeGenHazCheckHalfFromPositionable(inPositionable);
      _genHazCheckHalfCache.put(inPositionable, half);
    } else {
      _genCacheAccessCount++;
    }
    return half;
  }

  /**
   * Separate from the general cache because the same positionable has two different halves: its
   * own footprint and its reefer ignition-source footprint.
   */
  @NotNull
  private HazCheckHalf getRfrGenHazCheckHalfFromPositionable(IPositionable inPositionable) throws BizViolation {
    HazCheckHalf half = _rfrHazCheckHalfCache.get(inPositionable);
    if (half == null) {
      half = makeRfrHazCheckHalfFromPositionable(inPositionable);
      _rfrHazCheckHalfCache.put(inPositionable, half);
    } else {
      _rfrCacheAccessCount++;
    }
    return half;
  }

  /**
   * Hydrates the unit visit only to put the unit id in the NO_POLYGON message along with the
   * positionable's slot.
   */
  private static void throwIfNoPolygon(IPositionable inPositionable, @Nullable Polygon inPolygonCm) throws BizViolation {
    if (inPolygonCm == null) {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inPositionable.getUfvGkey());
      throw BizViolation.create(YardPropertyKeys.YARD_STOW_HAZMAT_NO_POLYGON, null,
                                ufv.getUfvUnit().getUnitId(), inPositionable.getPosSlot());
    }
  }

  /**
   * The general half for a stowed unit always has its reefer flag false, so challengee reefer
   * status is read from the unit field in validateChallengerVsChallengee instead. Without primary
   * equipment the half stays closed at tier 0, but the positionable's own footprint is still used.
   */
  @NotNull
  private static HazCheckHalf makeGenHazCheckHalfFromPositionable(IPositionable inPositionable) throws BizViolation {
    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inPositionable.getUfvGkey());
    // getPrimaryEq throws INVALID_YARD_BIN when this stack is null, so yardStack is non-null from
    // the next line on.
    YardStack yardStack = YardInventorySpatialUtils.getPositionableYardStack(inPositionable);
    Equipment ufvPrimaryEq = getPrimaryEq(inPositionable, ufv, yardStack);
    boolean isOpen = false;
    long tierIndex = 0L;
    if (ufvPrimaryEq == null) {
      LOGGER.error("makeGenHazCheckHalfFromPositionable(): ufvPrimaryEq == null");
    } else {
      isOpen = ufvPrimaryEq.getEqIsOpen();
      tierIndex = yardStack.getTierIndexFromInternalSlotString(inPositionable.getPosSlot());
    }
    Polygon polygonCm = YardInventorySpatialUtils.calculatePositionablePolygonInYard(inPositionable);
    throwIfNoPolygon(inPositionable, polygonCm);
    return new HazCheckHalf(
            ufv, polygonCm, isOpen, false, yardStack, tierIndex, inPositionable);
  }

  /**
   * Builds a stowed reefer's ignition-source half for reverse checks. The footprint comes from its
   * stack, the nominal length read from the unit field (defaulting to NOM20) and the section's
   * default doors. Missing primary equipment leaves the polygon null, so throwIfNoPolygon throws.
   */
  @NotNull
  private static HazCheckHalf makeRfrHazCheckHalfFromPositionable(IPositionable inPositionable) throws BizViolation {
    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inPositionable.getUfvGkey());
    YardStack yardStack = YardInventorySpatialUtils.getPositionableYardStack(inPositionable);
    Equipment ufvPrimaryEq = getPrimaryEq(inPositionable, ufv, yardStack);
    long tierIndex = 0L;
    Polygon polygonCm = null;
    if (ufvPrimaryEq == null) {
      LOGGER.error("makeRfrHazCheckHalfFromPositionable(): ufvPrimaryEq == null");
    } else {
      tierIndex = yardStack.getTierIndexFromInternalSlotString(inPositionable.getPosSlot());
      polygonCm = ReeferUnitPolygonCalculator.calculateRfrUnitPolygonForYardStackCntrDoorsAndCntrLength(
              yardStack, getUfvNomLength(ufv), getDoorDirectionEnum(yardStack));
    }
    throwIfNoPolygon(inPositionable, polygonCm);
    return new HazCheckHalf(
            ufv,
            polygonCm,
            true,
            true,
            yardStack,
            tierIndex,
            inPositionable);
  }

  /**
   * Mostly a guard: throws INVALID_YARD_BIN, named with the thread default yard, when the stack is
   * null. Otherwise it returns the unit's primary equipment, which may itself be null.
   */
  @Nullable
  private static Equipment getPrimaryEq(IPositionable inPositionable, UnitFacilityVisit inUfv, YardStack inYardStack) throws BizViolation {
    Equipment ufvPrimaryEq = inUfv.getUfvUnit().getPrimaryEq();
    if (inYardStack == null) {
      final Yard yard = ContextHelper.getThreadDefaultYard();
      LOGGER.error(String.format("getPrimaryEq() : yardstack is null for ufv %s", inUfv));
      throw BizViolation.create(ArgoPropertyKeys.INVALID_YARD_BIN, null, inPositionable.getPosSlot(),
                                yard.getYrdName());
    }
    return ufvPrimaryEq;
  }

  /**
   * Strips the tier to get the bin name and searches the yard bin model under the
   * STOWAGE_CONTAINERS bin context. It returns null, after logging, when the context is missing,
   * no bin matches, or the bin found is not a YardStack.
   */
  @Nullable
  private static YardStack getYardStackFromPosSlotAndTier(String inPosSlotWithTier, Yard inYard) {
    String binName = LocPosition.getBinNameFromSlotName(inPosSlotWithTier);
    YardBinModel yardBinModel = YardBinModel.downcast(inYard.getYrdBinModel());

    BinContext stowageContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
    YardStack yardStack = null;
    if (stowageContext == null) {
      LOGGER.error("validateYardStowForHazMat(): stowageContext == null");
    } else {
      AbstractBin yardStackBin = yardBinModel.findDescendantBinFromInternalSlotString(binName,
                                                                                    stowageContext);
      if (yardStackBin == null || !AbstractBin.isBinInstanceOf(yardStackBin, YardStack.class)) {
        LOGGER.error("validateYardStowForHazMat(): yardStackBin is not a yard stack - " + binName);
      } else {
        yardStack = YardStack.downcast(yardStackBin);
      }
    }
    return yardStack;
  }

  /**
   * Expands the given polygon by the largest segregation outset into an area of concern, so any
   * unit that could conflict under any requirement falls inside it. It then asks the
   * spatialPositionablesFinder bean for positionables visible in that area during the time frame,
   * filtered by the hazardous and requires-power flags. Callers pass a block polygon here, not a
   * single unit's footprint.
   */
  private static List<IPositionable> findCandidateChallengees(
      TimeFrame inTimeFrame,
      Yard inYard,
      Polygon inChallengerPolygonCm
      ) {
    Polygon areaOfConcernCm = SegReqPolygonCalculator.getPolygonCmForMaxOutset(inChallengerPolygonCm);
    if (areaOfConcernCm == null) {
      LOGGER.error("findCandidateChallengees(): areaOfConcernCm == null");
      return new ArrayList<IPositionable>();
    }

    Map<MetafieldId, Object> filterInfo = new HashMap<MetafieldId, Object>();
    // We have no reason to presume that all candidate challengees are hazardous.
    // Maybe some are heat sources because they are reefers; we must still check segregation
    // against such challengees.
    filterInfo.put(UnitField.UFV_IS_HAZARDOUS, true);
    filterInfo.put(UnitField.UFV_REQUIRES_POWER, true);

    final ISpatialPositionablesFinder spatialPositionablesFinder =
            (ISpatialPositionablesFinder) Roastery.getBean("spatialPositionablesFinder");
    return spatialPositionablesFinder.findVisiblePositionablesInPolygonCm(inYard,
                                                                         areaOfConcernCm,
                                                                         inTimeFrame,
                                                                         filterInfo);
  }

  /**
   * Runs up to three checks in a fixed order, threading the violation chain through them. First,
   * ignition from the challenger's reefer footprint against a non-reefer challengee. Second,
   * reverse ignition from a reefer challengee against a hazardous, unpowered challenger. Third,
   * general class segregation when the challengee is hazardous. In fail-first mode it returns
   * after the first stage that leaves a violation.
   */
  @Nullable
  private BizViolation validateChallengerVsChallengee(
      HazCheckHalf inChallengerHch,
                                                      @Nullable HazCheckHalf inChallengerRfrHch,
                                                      HazCheckHalf inChallengeeHch,
                                                      BizViolation inBizViolationChain,
                                                      boolean inFailOnFirstError
                                                     ) {
    BizViolation bv = inBizViolationChain;
    // The challenger is never checked against itself.
    if (!inChallengeeHch.getUfv().getUfvGkey().equals(inChallengerHch.getUfv().getUfvGkey())) {
      UnitFacilityVisit challengeeUfv = inChallengeeHch.getUfv();
      // Challengee reefer status comes from the unit field with null meaning false, because
      // challengee general halves always carry a false reefer flag.
      Boolean challengeeIsReefer = (Boolean) challengeeUfv.getFieldValue(UnitField.UFV_REQUIRES_POWER);
      challengeeIsReefer = challengeeIsReefer != null && challengeeIsReefer;
      // Because ignition needs a non-reefer challengee and the reverse check a non-reefer
      // challenger, two reefers are never checked against each other for ignition. A non-hazardous
      // challengee has no hazard items, so it yields no violation.
      if (inChallengerHch.isReefer()
          && inChallengerRfrHch != null
          && !challengeeIsReefer) {

        bv = validateChallengerIgnitionVsChallengee(
                inChallengerRfrHch,
                inChallengeeHch,
                bv,
                inFailOnFirstError);

      }
      if (inFailOnFirstError && bv != null) {
        return bv;
      }

      // Now we look at reverse polygons.
      if (inChallengerHch.isHazardous() && (challengeeIsReefer) && !inChallengerHch.isReefer()) {
        // Now do a reverse calculation.
        AbstractBin challengeeBin = inChallengeeHch.getBin();
        // The downcast stack is used only to confirm that the challengee sits in a yard stack; the
        // reverse half itself comes from the cached reefer half.
        YardStack challengeeYardStack = null;
        if (AbstractBin.isBinInstanceOf(challengeeBin, YardStack.class)) {
          challengeeYardStack = (YardStack) HibernateApi.getInstance().downcast(challengeeBin, YardStack.class);
        }
        if (challengeeYardStack == null) {
          LOGGER.error("validateChallengerVsChallengee(): challengeeYardStack == null - " +
                       inChallengeeHch.getUfv().getUfvUnit().getUnitId());

        } else {
          try {
            // Roles are swapped here: the stowed reefer's ignition footprint becomes the source
            // and the new unit's general footprint becomes the target.
            HazCheckHalf reverseChallengerHch = getRfrGenHazCheckHalfFromPositionable(inChallengeeHch.getPositionable());
            // A copy of the challenger half with the reefer flag cleared, so it is treated purely
            // as the hazardous target in the reverse check.
            HazCheckHalf reverseChallengeeHch = new HazCheckHalf(inChallengerHch.getUfv(),
                                                                 inChallengerHch.getPolygonCm(),
                                                                 inChallengerHch.isOpen(),
                                                                 false, // the original challenger is not treated as a reefer here
                                                                 inChallengerHch.getBin(),
                                                                 inChallengerHch.getTierIndex(),
                                                                 inChallengerHch.getPositionable()
            );

            bv = validateChallengerIgnitionVsChallengee(
                    reverseChallengerHch,
                    reverseChallengeeHch,
                    bv,
                    inFailOnFirstError);

          } catch (BizViolation inBizViolation) {
            // When the challengee's reefer half cannot be built, that failure becomes bv in place
            // of the chain passed in.
            bv = inBizViolation;
          }
        }
      }

      if (inFailOnFirstError && bv != null) {
        return bv;
      }

      // Only the challengee's hazard status is tested; an unpowered challenger always gets here
      // hazardous, and a powered non-hazardous challenger has no hazard items, so the pair loop
      // then does nothing.
      if (inChallengeeHch.isHazardous()) {

        bv = validateChallengerHazMatVsChallengee(
                inChallengerHch,
                inChallengeeHch,
                bv,
                inFailOnFirstError);

      }
    }
    return bv;
  }

  /**
   * Compares every challenger hazard item with every challengee hazard item. Each pair's IMDG
   * classes give a segregation requirement; the challenger footprint is grown by that requirement,
   * and the pair conflicts when the challengee footprint intersects the grown polygon. With two
   * items on each side, up to four violations can be chained.
   */
  @Nullable
  private static BizViolation validateChallengerHazMatVsChallengee(HazCheckHalf inChallengerHch, HazCheckHalf inChallengeeHch, @Nullable BizViolation inBizViolationChain, boolean inFailOnFirstError) {
    BizViolation bv = inBizViolationChain;
    for (HazardItem challengerHazItem : inChallengerHch.getHazItems()) {
      for (HazardItem challengeeHazItem : inChallengeeHch.getHazItems()) {
        ImdgClass challengerImdgClass = challengerHazItem.getHzrdiImdgClass();
        ImdgClass challengeeImdgClass = challengeeHazItem.getHzrdiImdgClass();

        // The matrix result is converted to SegReqTypeEnum by constant name, so both enums must
        // share names or valueOf throws IllegalArgumentException.
        GeneralSegregationMatrix generalSegMatrix = new GeneralSegregationMatrix();

        SegReqTypeEnum segRequirement = SegReqTypeEnum.valueOf(generalSegMatrix.getSegRequirementForClassPair(challengerImdgClass,
                                                                                       challengeeImdgClass).name());
        if (SegReqTypeEnum.UNDEFINED.equals(segRequirement)) {
          // Try the class pair in the reverse order.
          segRequirement = SegReqTypeEnum.valueOf(generalSegMatrix.getSegRequirementForClassPair(challengeeImdgClass,
                                                                          challengerImdgClass).name());
        }

        LOGGER.trace("validateChallengerHazMatVsChallengee(): challenger id = " +
                     inChallengerHch.getUfv().getUfvUnit().getUnitId() +
                     ", challenger pos slot = " +
                     inChallengerHch.getPosSlot() +
                     ", inChallengerHch.getPolygonCm() = " +
                     inChallengerHch.getPolygonCm()
        );
        // When the calculator returns null for a requirement, that item pair records no conflict.
        Polygon challengerPolygonForSegReqCm =
                SegReqPolygonCalculator.calculatePolygonCmForSegRequirement(
                        inChallengerHch.getPolygonCm(),
                        segRequirement, inChallengerHch.isOpen(), inChallengeeHch.isOpen()
                );
        LOGGER.trace("validateChallengerHazMatVsChallengee(): challenger id = " +
                     inChallengerHch.getUfv().getUfvUnit().getUnitId() +
                     ", challenger pos slot = " +
                     inChallengerHch.getPosSlot() +
                     ", challengerPolygonForSegReqCm = " +
                     challengerPolygonForSegReqCm
        );
        if (challengerPolygonForSegReqCm != null) {
          boolean thereIsAConflict = inChallengeeHch.getPolygonCm().intersects(challengerPolygonForSegReqCm);
          // For AWAY_FROM with exactly one open unit, tier order can clear an intersection. A
          // closed challenger at tier 3 with an open challengee at tier 1 still conflicts (3 > 1);
          // with the open challengee at tier 4 it does not. When both units are open, the
          // intersection stands.
          if (thereIsAConflict &&
              SegReqTypeEnum.AWAY_FROM.equals(segRequirement) &&
              (inChallengerHch.isOpen() || inChallengeeHch.isOpen()) ) {
            long challengerTier = inChallengerHch.getTierIndex();
            long challengeeTier = inChallengeeHch.getTierIndex();
            if (!inChallengerHch.isOpen()) {
              // Closed challenger, open challengee: a conflict only if the challengee is below the challenger.
              thereIsAConflict = challengerTier > challengeeTier;
            } else if (!inChallengeeHch.isOpen()) {
              // Open challenger, closed challengee: a conflict only if the challengee is above the challenger.
              thereIsAConflict = challengeeTier > challengerTier;
            }
          }
          UnitFacilityVisit challengeeUfv = inChallengeeHch.getUfv();
          LOGGER.trace("validateChallengerHazMatVsChallengee(): conflict = " + thereIsAConflict +
                       ", challengee id = " + challengeeUfv.getUfvUnit().getUnitId() +
                       ", challengee pos slot = " + inChallengeeHch.getPosSlot() +
                       ", challengeePolygonCm == "+ inChallengeeHch.getPolygonCm());
                // Each conflict wraps the existing chain, so the newest violation heads it.
                if (thereIsAConflict) {
            bv = addSegBizViolation(bv, segRequirement,
                                    inChallengerHch.getUfv().getUfvUnit().getUnitId(),
                                    challengeeUfv.getUfvUnit().getUnitId(),
                                    inChallengeeHch.getPosSlot());
          }
        }
        // The inner break and the check below together stop both loops once fail-first has a
        // violation.
        if (inFailOnFirstError && bv != null) {
          break;
        }
      }
      if (inFailOnFirstError && bv != null) {
        return bv;
      }
    }
    return bv;
  }

  /**
   * Creates a new violation whose message key follows the requirement, with the previous chain
   * passed as its chained violation. The arguments are the challenger unit id, the challengee unit
   * id and the challengee slot.
   */
  private static BizViolation addSegBizViolation(@Nullable BizViolation inBv,
                                                 SegReqTypeEnum inSegRequirement,
                                                 String inChallengerUnitId,
                                                 String inChallengeeUnitId,
                                                 String inChallengeePosSlot) {
    inBv = BizViolation.create(
            getPropertKeyFromSegReq(inSegRequirement),
            inBv,
            inChallengerUnitId,
            inChallengeeUnitId,
            inChallengeePosSlot);
    return inBv;
  }

  /**
   * Four requirement kinds have dedicated message keys; anything else, UNDEFINED included, logs an
   * error and asks for a hand check instead of failing.
   */
  private static PropertyKey getPropertKeyFromSegReq(SegReqTypeEnum inSegReq) {
    switch (inSegReq) {
      case AWAY_FROM:
        return YardPropertyKeys.YARD_STOW_HAZMAT_AWAY_FROM;
      case SEPARATED_FROM:
        return YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM;
      case COMPARTMENT_FROM:
        return YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM;
      case LONGITUDINALLY_FROM:
        return YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM;
      default:
        LOGGER.error("getPropertKeyFromSegReq(): PropertyKey for inSegReq is undefined: " + inSegReq);
        return YardPropertyKeys.YARD_STOW_HAZMAT_HAND_CHECK;
    }
  }

  /**
   * Downcasts the bin to a yard stack and delegates to the reefer polygon calculator; a null
   * result passes straight back to makeChallengerRfrHazCheckHalf.
   */
  @Nullable
  private static Polygon calculateRfrUnitPolygonCmInYard(
      @NotNull DoorDirectionEnum inDoors,
      @NotNull AbstractBin inYardStackBin,
      @NotNull EquipNominalLengthEnum inNominalLengthEnum
                                            ) {
    Polygon rfrPolygonInYard = null;
    YardStack yardStack = (YardStack) HibernateApi.getInstance().downcast(inYardStackBin, YardStack.class);
    rfrPolygonInYard =
            ReeferUnitPolygonCalculator.calculateRfrUnitPolygonForYardStackCntrDoorsAndCntrLength(
                    yardStack,
                    inNominalLengthEnum,
                    inDoors);
    return rfrPolygonInYard;
  }

  /**
   * The requirement depends only on the challengee's class, read from the ignition matrix, and the
   * source footprint is always grown as open. For AWAY_FROM with a closed challengee, a reefer at
   * tier 2 conflicts with a challengee at tier 3, but not with one at tier 1.
   */
  @Nullable
  private static BizViolation validateChallengerIgnitionVsChallengee(
      HazCheckHalf inChallengerHch,
                                                                     HazCheckHalf inChallengeeHch,
                                                                     @Nullable BizViolation inBizViolationChain,
                                                                     boolean inFailOnFirstError
                                                                    ) {
    BizViolation bv = inBizViolationChain;

    // Created once per call and reused for every challengee hazard item.
    IgnitionSegregationMatrix ignitionSegMatrix = new IgnitionSegregationMatrix();
    for (HazardItem challengeeHazItem : inChallengeeHch.getHazItems()) {

      ImdgClass challengeeImdgClass = challengeeHazItem.getHzrdiImdgClass();

      SegReqTypeEnum segRequirement = ignitionSegMatrix.getSegRequirementForClass(challengeeImdgClass);
      Polygon challengerPolygonForSegReqCm =
              SegReqPolygonCalculator.calculatePolygonCmForSegRequirementRfr(
                      inChallengerHch.getPolygonCm(),
                      segRequirement, true, inChallengeeHch.isOpen()
              );

      LOGGER.trace("validateChallengerIgnitionVsChallengee(): challenger id = " +
                   inChallengerHch.getUfv().getUfvUnit().getUnitId() +
                   ", challenger pos slot = " +
                   inChallengerHch.getPosSlot() +
                   ", inChallengerHch.getPolygonCm() = " +
                   inChallengerHch.getPolygonCm()
      );
      UnitFacilityVisit challengerUfv = inChallengerHch.getUfv();
      LOGGER.trace("validateChallengerIgnitionVsChallengee(): challenger id = " +
                   challengerUfv.getUfvUnit().getUnitId() +
                   ", challengerPolygonForSegReqCm == "+
                   challengerPolygonForSegReqCm);
      if (challengerPolygonForSegReqCm != null) {
        boolean thereIsAConflict = inChallengeeHch.getPolygonCm().intersects(challengerPolygonForSegReqCm);
        if (thereIsAConflict &&
            SegReqTypeEnum.AWAY_FROM.equals(segRequirement) &&
            !inChallengeeHch.isOpen()) {
          long challengerTier = inChallengerHch.getTierIndex();
          long challengeeTier = inChallengeeHch.getTierIndex();
          // Closed challengee: a conflict only if it is above the challenger.
          thereIsAConflict = challengeeTier > challengerTier;
        }

        UnitFacilityVisit challengeeUfv = inChallengeeHch.getUfv();

        LOGGER.trace("validateChallengerIgnitionVsChallengee(): conflict = " + thereIsAConflict +
                     ", challengee id = " + challengeeUfv.getUfvUnit().getUnitId() +
                     ", challengeePolygonCm == "+ inChallengeeHch.getPolygonCm());
        if (thereIsAConflict) {
          bv = addSegBizViolation(bv,
                                  segRequirement,
                                  challengerUfv.getUfvUnit().getUnitId(),
                                  challengeeUfv.getUfvUnit().getUnitId(),
                                  inChallengeeHch.getPosSlot());
        }
      }
      // Stops at the first violation in fail-first mode, including one already present in the
      // chain passed in.
      if (inFailOnFirstError && bv != null) {
        break;
      }
    }
    return bv;
  }

  /**
   * The stack's parent bin is taken as its container section, and that section's default door
   * setting decides the door direction used for reefer footprints.
   */
  private static DoorDirectionEnum getDoorDirectionEnum(AbstractBin inYardStackBin) {
    AbstractCntrSection cntrSection = (AbstractCntrSection) HibernateApi.getInstance().downcast(
            inYardStackBin.getAbnParentBin(), AbstractCntrSection.class);
    SectionDoorDirectionEnum challengerSectionDoors = cntrSection.getAcnsnDefaultDoorDirections();
    return getCntrDoorsFromSectionDoors(challengerSectionDoors);
  }

  /**
   * SAME maps to FWD and OPPOSITE to AFT; any other value, null included, is logged and falls back
   * to FWD.
   */
  private static DoorDirectionEnum getCntrDoorsFromSectionDoors(SectionDoorDirectionEnum inSectionDoors) {
    if (SectionDoorDirectionEnum.SAME.equals(inSectionDoors)) {
      return DoorDirectionEnum.FWD;
    } else if (SectionDoorDirectionEnum.OPPOSITE.equals(inSectionDoors)) {
      return DoorDirectionEnum.AFT;
    } else {
      LOGGER.error("getCntrDoorsFromSectionDoors(): inSectionDoors not known - " + inSectionDoors);
      return DoorDirectionEnum.FWD;
    }
  }

  /**
   * Falls back to NOM20, after logging, when the visit or its primary-equipment nominal length is
   * null, so a reefer footprint can still be drawn.
   */
  private static EquipNominalLengthEnum getUfvNomLength(UnitFacilityVisit inUfv) {
    EquipNominalLengthEnum result = EquipNominalLengthEnum.NOM20;
    if (inUfv == null) {
      LOGGER.error("getUfvNomLength(): ufv is null");
    } else {
      EquipNominalLengthEnum value = (EquipNominalLengthEnum)inUfv.getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH);
      if (value == null) {
        LOGGER.error("getUfvNomLength(): nominal length is null for " + inUfv);
      } else {
        result = value;
      }
    }
    return result;
  }

  // //////////////////// Inner Classes //////////////////
  private static class HazCheckHalf {

    /**
     * One side of a pairwise check, immutable after construction. Its positionable is null for
     * halves built from a proposed slot and set for halves built from stowed units.
     */
    HazCheckHalf(
        @NotNull UnitFacilityVisit inUfv,
        @NotNull Polygon inPolygonCm,
        boolean inIsOpen,
        boolean inIsReefer,
        @NotNull AbstractBin inBin,
        @NotNull Long inTierIndex,
        IPositionable inPositionable
                ) {
      _ufv = inUfv;
      _polygonCm = inPolygonCm;
      _isOpen = inIsOpen;
      _isReefer = inIsReefer;
      _bin = inBin;
      _tierIndex = inTierIndex;
      _positionable = inPositionable;
    }

    @NotNull
    Polygon getPolygonCm() {
      return _polygonCm;
    }

    @NotNull
    UnitFacilityVisit getUfv() {
      return _ufv;
    }

    /**
     * Read from the unit on every call rather than stored, unlike the open and reefer flags.
     */
    boolean isHazardous() {
      return _ufv.getUfvUnit().getUnitIsHazard();
    }

    /**
     * Rebuilt from the unit's goods on every call; an empty list when the goods carry no Hazards,
     * which makes the segregation loops do nothing.
     */
    @NotNull
    List<HazardItem> getHazItems() {
      return getUfvHazardItems(_ufv);
    }

    boolean isOpen() {
      return _isOpen;
    }

    boolean isReefer() {
      return _isReefer;
    }

    /**
     * Derived from the bin's section on each call, so it reflects the section's current default
     * door setting.
     */
    DoorDirectionEnum getDoors() {
      return getDoorDirectionEnum(_bin);
    }

    EquipNominalLengthEnum getNomLength() {return getUfvNomLength(getUfv());}

    @NotNull
    AbstractBin getBin() {
      return _bin;
    }

    long getTierIndex() {
      return _tierIndex;
    }

    IPositionable getPositionable() {
      return _positionable;
    }

    /**
     * Rebuilds the slot name from the bin, a naming type chosen by the unit's basic length, and
     * the tier name at the stored index; it is used in violation messages and trace logs.
     */
    public String getPosSlot() {
      EquipBasicLengthEnum basicLength = _ufv.getBasicLength();
      return getBin().getBinNameWithTier(LocPosition.getBinNameTypeEnumFromEquipBasicLengthEnum(
              basicLength), _bin.getTierName(_tierIndex));
    }

    private final Polygon _polygonCm;
    private final boolean _isOpen;
    private final boolean _isReefer;
    private final UnitFacilityVisit _ufv;
    private final AbstractBin _bin;
    private final long _tierIndex;
    private final IPositionable _positionable;

    /**
     * Assumes the unit has goods; only the Hazards object is null-checked.
     */
    private static List<HazardItem> getUfvHazardItems(UnitFacilityVisit inHazUfv) {
      List<HazardItem> listOfHazards;
      Unit unit = inHazUfv.getUfvUnit();
      Goods goods = unit.getGoods();
      Hazards hazards = goods.getGdsHazards();

      if (hazards != null) {
        listOfHazards = hazards.getHzrdItems();
      } else {
        listOfHazards  = new ArrayList<HazardItem>();
      }
      return listOfHazards;
    }

  }
  // //////////////////// End Inner Classes //////////////////

  protected final static Logger LOGGER = Logger.getLogger(YardHazMatValidator.class);


  /**
   * General halves keyed by positionable. They live as long as this validator instance, so
   * repeated checks against the same challengee reuse one half.
   */
  private final Map<IPositionable, HazCheckHalf> _genHazCheckHalfCache =
          new HashMap<IPositionable, HazCheckHalf>();
  /**
   * Reefer ignition-source halves, filled only by reverse checks against stowed reefers.
   */
  private final Map<IPositionable, HazCheckHalf> _rfrHazCheckHalfCache =
          new HashMap<IPositionable, HazCheckHalf>();
  /**
   * These count cache hits only; misses go uncounted. Both are reported at debug level after a
   * batch.
   */
  private int _genCacheAccessCount = 0;
  private int _rfrCacheAccessCount = 0;
}
