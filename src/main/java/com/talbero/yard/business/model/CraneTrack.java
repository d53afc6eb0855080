package com.talbero.yard.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CraneTrack is a Bin representing the physical track on top of Quay and Stack, along which Crane moves / runs.
 */
public class CraneTrack extends CraneTrackHbr {

  private static final Logger LOGGER = Logger.getLogger( CraneTrack.class );

  public static final String BIN_SUB_CLASS  = "YCT";
  private static final char BIN_NAME_PADDING = '_';

  /**
   * Find the crane track with the given name under the given parent plan, or create one if none exists.
   *
   * The crane track name is combined with the parent plan name to form the bin name.
   *
   * @param inParentPlan The crane track's parent.
   * @param inCraneTrackName Crane name portion of what the crane track's bin name will become. Could be blank.
   * @param inYardOriginTransform Beginning of the movement for this track
   */
  @NotNull
  public static CraneTrack findOrCreateCraneTrack(
        @NotNull TrackPlan inParentPlan,
        String inCraneTrackName,
        @NotNull YardOriginTransform inYardOriginTransform) throws BizViolation {

    CraneTrack craneTrack = findCraneTrackFromPlanAndName(inParentPlan, inCraneTrackName);

    if (craneTrack == null) {
      // The bin name is computed only when no active track exists, so calling this twice returns
      // the existing track instead of creating a second one.
      String craneTrackBinName = computeBinNameFromPlanAndTrackName(inParentPlan, inCraneTrackName);
      craneTrack = createCraneTrack(inParentPlan, craneTrackBinName, inYardOriginTransform);
    }

    return craneTrack;
  }

  /**
   * Setup a crane track with the right parent and bin type.
   *
   * @param inParentPlan The crane track's parent.
   * @param inCraneTrackBinName Bin name portion of what the crane track's bin name will become.
   * @param inYardOriginTransform Beginning of the movement for this track
   */
  @NotNull
  public static CraneTrack createCraneTrack(
        @NotNull TrackPlan inParentPlan,
        String inCraneTrackBinName,
        @NotNull YardOriginTransform inYardOriginTransform) {

    // The context and type are found or created by fixed names, so repeated calls share one
    // CRANE_PATH context and one CRANE_TRACK type.
    BinContext binContext = BinContext.findOrCreateBinContext("CRANE_PATH", true, "CRANE_PATH", true);
    // The type level is one deeper than the parent plan, which matches getBinLevel below.
    BinType binType = BinType.findOrCreateBinType("CRANE_TRACK", true, "CRANE_TRACK", inParentPlan.getBinLevel() + 1, binContext, true);

    CraneTrack craneTrack = new CraneTrack();
    craneTrack.updateName(inCraneTrackBinName);
    // The parent must be set before the bin level is copied, because getBinLevel reads the
    // parent's level.
    craneTrack.setAbnParentBin(inParentPlan);
    craneTrack.setAbnBinType(binType);
    // The computed level is stored in the persisted level field.
    craneTrack.setAbnBinLevel(craneTrack.getBinLevel());
    craneTrack.setYctOrigin(inYardOriginTransform);

    HibernateApi.getInstance().save(craneTrack);

    return craneTrack;
  }

  @Nullable
  public static CraneTrack findCraneTrackForOriginId(@Nullable Serializable inYardBinModelGkey,
                                                     @NotNull String inYardOriginId) {
    // Without a yard there is nothing to scope the search, so the error is logged and null is
    // returned instead of searching every yard.
    if (inYardBinModelGkey == null) {
      LOGGER.error(String.format("No yard specified for crane track /w origin ID %s", inYardOriginId));
      return null;
    }
    MetafieldId yctOriginIdMetafield = MetafieldIdFactory.getCompoundMetafieldId(
          YardField.YCT_ORIGIN, YardField.XYSHIFT_ID);
    DomainQuery dq = QueryUtils.createDomainQuery(CraneTrack.class.getSimpleName()).
          addDqPredicate(PredicateFactory.eq(yctOriginIdMetafield, inYardOriginId)).
          addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inYardBinModelGkey));
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    // Only active tracks are searched; a unique result is expected, so a match on more than one
    // active track is not a single answer.
    return (CraneTrack) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
  }

  @Nullable
  public static CraneTrack findCraneTrackFromPlanAndName(TrackPlan inParentPlan, String inCraneTrackName) {
    return findCraneTrackFromPlanAndBinName(inParentPlan, computeBinNameFromPlanAndTrackName(
          inParentPlan,
          inCraneTrackName));
  }

  @Nullable
  public static CraneTrack findCraneTrackFromPlanAndBinName(@NotNull TrackPlan inParentPlan, String inCraneTrackBinName) {
    DomainQuery dq = QueryUtils.createDomainQuery(CraneTrack.class.getSimpleName()).
          addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inCraneTrackBinName)).
          addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inParentPlan.getAbnGkey()));
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    return (CraneTrack) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
  }

  public static QueryResult findAllCraneTracksForTrackPlans(Serializable[] inTrackPlanGkeys, MetafieldIdList inRequiredFields) {
    DomainQuery dq = QueryUtils.createDomainQuery(CraneTrack.class.getSimpleName())
                               .addDqFields(inRequiredFields);
    // With more than one key an IN test is used; with exactly one key an equality test is used. An
    // empty array fails at index 0.
    if(inTrackPlanGkeys.length > 1) {
      dq.addDqPredicate(PredicateFactory.in(BinField.ABN_PARENT_BIN, inTrackPlanGkeys));
    } else {
      dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inTrackPlanGkeys[0]));
    }
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    return Roastery.getHibernateApi().findValuesByDomainQuery(dq);
  }

  /**
   * Given a spatial bin, find the crane track given the bin.  The caller is telling us that the
   * bin is a crane track, but in fact, it may or may not be.  That's why we return null if the
   * bin belongs to another entity besides crane track.
   * @param inSpatialBin : The bin entity we suspect may represent a crane track.  Caller should use
   *                     AbnSubType == 'YCT' as proof that it may be a crane track.
   *
   * @return : The crane track, if it represents one.  If null, the caller was wrong, and the
   *           bin (track) does not represent a crane track.
   */
  @Nullable
  public static CraneTrack resolveCraneTrack(AbstractBin inSpatialBin) {
    CraneTrack track = null;
    // The bin is cast down only when its subtype is YCT; any other bin gives null.
    if (BIN_SUB_CLASS.equals(inSpatialBin.getAbnSubType())) {
      track = (CraneTrack)Roastery.getHibernateApi().downcast(inSpatialBin, CraneTrack.class);
    }
    return track;
  }
  /**
   * Bin Level of the Crane Track is Parent bin level + 1
   */
  @Override
  public long getBinLevel() {
    // The level is always derived from the parent, so a track with no parent bin fails here.
    return getAbnParentBin().getBinLevel() + 1;
  }

  /**
   * Returns the crane track name: at most the last 10 characters of the bin name, with leading
   * padding characters removed.
   *
   * @return : The name of the crane track.  This can include the parent bin name if needed.
   */
  public String getCraneTrackName() {
    String craneTrackName = this.getAbnName();
    return getCraneTrackNameString(craneTrackName);
  }

  public static String getCraneTrackNameString(String inCraneTrackName) {
    // Names of ten characters or fewer come back unchanged. Longer names keep only their last ten
    // characters, with leading '_' removed; for example "LONGPLAN_CRANE01" becomes "LAN_CRANE01"
    // cut to "AN_CRANE01", which has no leading '_' to remove.
    if (inCraneTrackName.length() > 10) {
      inCraneTrackName = inCraneTrackName.substring(inCraneTrackName.length() - 10);
      // A string of ten '_' characters would run out of characters here and fail.
      while (inCraneTrackName.charAt(0) == BIN_NAME_PADDING) {
        inCraneTrackName = inCraneTrackName.substring(1);
      }
    }
    return inCraneTrackName;
  }

  /**
   * Crane Track bin name is the bin name of the parent Track plan + padding + the crane track name
   */
  @Nullable
  @Override
  public String computeInternalBinName(BinNameTypeEnum inBinNameType) {
    String result = null;
    // If there is no human readable name on this track, then don't return expected internal name.
    if (BinNameTypeEnum.STANDARD.equals(inBinNameType) && this.getAbnName() != null) {
      TrackPlan trackPlan = TrackPlan.resolveTrackPlan(this.getAbnParentBin());
      if (trackPlan != null) {
        result = computeBinNameFromPlanAndTrackName(trackPlan, getCraneTrackName());
      }
      else {
        LOGGER.error("computeInternalBinName: Could not find Track Plan of Crane Track gkey: " + this.getAbnGkey().toString());
      }
    }
    return result;
  }

  public static String computeBinNameFromPlanAndTrackName(@NotNull  TrackPlan inParentPlan, @NotNull String inCraneTrackName) {
    String craneTrackBinName = inCraneTrackName;

    // The plan name is added as a prefix only when it is not already in the name and the name is
    // not empty. This keeps names that already hold the plan name from getting it twice, but it
    // also skips the prefix when the plan name merely appears somewhere inside the track name.
    if (!inCraneTrackName.contains(inParentPlan.getAbnName()) && !inCraneTrackName.isEmpty()) {
      craneTrackBinName = inParentPlan.getAbnName() + BIN_NAME_PADDING + inCraneTrackName;
    }
    return craneTrackBinName;
  }


  public boolean hasNamingScheme() {
    return true;
  }

  protected Integer getBinNameMaxLength() {
     // Bin names for crane tracks are limited to 16 characters.
     return 16;
  }

  @Override
  public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
    super.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
  }

  @Override
  public BizViolation validateChanges(FieldChanges inChanges) {
    BizViolation violationChain = super.validateChanges(inChanges);

    // Check the name is unique within the track plan when the track is active
    if (BinCopyableUtils.isLifeCycleStateActive(this, inChanges, BinField.ABN_LIFE_CYCLE_STATE)) {
      violationChain = validateUniqueness(violationChain);
    }
    return violationChain;
  }

  private BizViolation validateUniqueness(BizViolation inViolationChain) {
    String craneTrackName =  getAbnName();

    BizViolation bv = null;
    TrackPlan trackPlan = TrackPlan.resolveTrackPlan(this.getAbnParentBin());

    if(craneTrackName != null && trackPlan != null) {
      // The lookup uses the stored bin name as it stands, so it is compared directly against other
      // tracks' stored names under the same plan.
      CraneTrack track = findCraneTrackFromPlanAndName(trackPlan.getAbnGkey(), craneTrackName);
      // A match with the same primary key is this track itself, so it is not reported as a
      // duplicate.
      if(track != null && !track.getPrimaryKey().equals(this.getPrimaryKey())) {
        bv = BizViolation.create(YardPropertyKeys.DUPLICATE_TRACK_WITH_NAME_AND_PLAN, inViolationChain, craneTrackName, trackPlan.getAbnName());
        bv.appendToChain(inViolationChain);

      }
    }
    return bv != null ? bv : inViolationChain;
  }

  @Nullable
  public static CraneTrack findCraneTrackFromPlanAndName(Serializable inParentPlanGkey, String inComputedTrackName) {
    DomainQuery dq = QueryUtils.createDomainQuery(CraneTrack.class.getSimpleName())
                               .addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inComputedTrackName))
                               .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inParentPlanGkey));
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    return (CraneTrack) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
  }
}
