package com.talbero.yard.business.stow;

import com.talbero.spatial.util.JTSUtils;
import com.vividsolutions.jts.geom.Polygon;

import java.util.EnumMap;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The SegReqPolygonCalculator creates a polygon representing a positionable's segregation requirement.
 * <ul>
 * <li>{@link SegReqTypeEnum#AWAY_FROM}
 * <li>{@link SegReqTypeEnum#SEPARATED_FROM}
 * <li>{@link SegReqTypeEnum#COMPARTMENT_FROM}
 * <li>{@link SegReqTypeEnum#LONGITUDINALLY_FROM}
 * </ul>
 */
public class SegReqPolygonCalculator {

  private SegReqPolygonCalculator() {
  }

  /**
   * Create a polygon to represent a positionable's segregation requirement.
   *
   * @param inChallengerPolygonCm polygon: note, not modified.
   * @param inSegRequirement      requirement to be modeled.
   * @param inChallengerIsOpen    whether the challenging positionable is open (OT/FR/Tanktainer).
   * @param inChallengeeIsOpen    whether the positionable whose requirement is represented by inSegRequirement is open (OT/FR/Tanktainer).
   * @return Polygon in centimeters - will be null if the segregation requirement does not generate a segregation polygon,
   * e.g. NONE or UNDEFINED.
   */
  @Nullable
  public static Polygon calculatePolygonCmForSegRequirement(Polygon inChallengerPolygonCm, SegReqTypeEnum inSegRequirement,
                                                            boolean inChallengerIsOpen, boolean inChallengeeIsOpen) {
    return calculatePolygonCmForSegRequirementAll(inChallengerPolygonCm, inSegRequirement, inChallengerIsOpen, inChallengeeIsOpen, false);
  }

  /**
   * Create a polygon to represent a segregation requirement for a reefer challenger.
   *
   * @param inChallengerPolygonCm polygon: note not modified.
   * @param inSegRequirement    requirement to be modeled.
   * @param inChallengerIsOpen  ignored: the reefer challenger is always considered open.
   * @param inChallengeeIsOpen  whether the positionable whose requirement is represented by inSegRequirement is open (OT/FR/Tanktainer).
   * @return Polygon in centimeters - will be null if the segregation requirement does not generate a segregation polygon,
   * e.g. NONE or UNDEFINED.
   */
  @Nullable
  public static Polygon calculatePolygonCmForSegRequirementRfr(Polygon inChallengerPolygonCm,
                                                               SegReqTypeEnum inSegRequirement,
                                                               boolean inChallengerIsOpen,
                                                               boolean inChallengeeIsOpen) {
    // the reefer challenger is treated as open
    return calculatePolygonCmForSegRequirementAll(inChallengerPolygonCm, inSegRequirement, true, inChallengeeIsOpen, true);
  }

  /**
   * Create a polygon to represent a segregation requirement.
   *
   * @param inChallengerPolygonCm polygon: note not modified.
   * @param inSegRequirement    requirement to be modeled.
   * @param inChallengerIsOpen  whether the challenging positionable is open (OT/FR/Tanktainer).
   * @param inChallengeeIsOpen  whether the positionable whose requirement is represented by inSegRequirement is open (OT/FR/Tanktainer).
   * @param inChallengerIsReefer whether positionable is reefer.
   * @return Polygon in centimeters - will be null if the segregation requirement does not generate a segregation polygon,
   * e.g. NONE or UNDEFINED.
   */
  @Nullable
  private static Polygon calculatePolygonCmForSegRequirementAll(Polygon inChallengerPolygonCm,
                                                                SegReqTypeEnum inSegRequirement,
                                                                boolean inChallengerIsOpen,
                                                                boolean inChallengeeIsOpen,
                                                                boolean inChallengerIsReefer) {

    Polygon segReqPolygonCm = null;

    // get the outset-matrix index for the positionable open flags
    OpenComboEnum openCombo = getOpenComboEnumFromOpenFlags(inChallengerIsOpen, inChallengeeIsOpen);
    // Never null, because every OpenComboEnum value is mapped by makeOpenComboIndex.
    Integer openComboIndex = _segReqOpenComboIndex.get(openCombo);

    // get the requirement outset
    Integer outsetIndex = _segReqOutsetIndex.get(inSegRequirement);
    // requirements such as UNDEFINED have no outset index
    if (outsetIndex == null) {
      LOGGER.debug("calculatePolygonCmForSegRequirementAll(): inSegRequirement " + inSegRequirement + " is not present in the map " + "_segReqOutsetIndex");
      return null;
    }
    // The matrix is indexed as [open combo][requirement][transverse or longitudinal]. The index
    // maps built below must keep the same order as the matrix rows and columns.
    double transOutsetCm = _segReqOutsetMatrix[openComboIndex][outsetIndex][TRANS_INDEX];
    double longOutsetCm = _segReqOutsetMatrix[openComboIndex][outsetIndex][LONG_INDEX];

    // A value of -1 (LU/TU) means no polygon. The NONE column is always -1, and so is AWAY_FROM
    // when both positionables are closed. A value of 0 (L0) still produces a polygon.
    if (transOutsetCm > UNDEFINED_BOUNDARY && longOutsetCm > UNDEFINED_BOUNDARY) {
      // the positionable whose requirements are being modeled
      Polygon challengerPolygonCmForSegReq = (Polygon) inChallengerPolygonCm.clone();
      // the order of the transverse and longitudinal outsets depends on whether the challenger is a reefer
      if (inChallengerIsReefer) {
        // For a reefer the two outsets are applied to the opposite axes. In the test, the reefer
        // case outsets X by 488 (transverse), while the non-reefer case outsets X by 600
        // (longitudinal).
        segReqPolygonCm = JTSUtils.createOutsetPolygon(challengerPolygonCmForSegReq, transOutsetCm, longOutsetCm);
      } else {
        segReqPolygonCm = JTSUtils.createOutsetPolygon(challengerPolygonCmForSegReq, longOutsetCm, transOutsetCm);
      }
      // one centimeter perimeter tolerance
      segReqPolygonCm = JTSUtils.createOutsetPolygon(segReqPolygonCm, REQ_PERIMETER_OUTSET_CM, REQ_PERIMETER_OUTSET_CM);
    }
    return (segReqPolygonCm);
  }

  /**
   * Return the segregation rule open type based on the openness of the challenging and challenged positionables.
   *
   * @param inChallengerIsOpen  whether the positionable that may violate the segregation requirement of the challengee is open (OT/FR/Tanktainer).
   * @param inChallengeeIsOpen  whether the positionable whose segregation requirement may be violated by the challenger is open (OT/FR/Tanktainer).
   * @return OpenComboEnum segregation rule type for the positionables.
   */
  private static OpenComboEnum getOpenComboEnumFromOpenFlags(boolean inChallengerIsOpen, boolean inChallengeeIsOpen) {
    if (inChallengeeIsOpen && inChallengerIsOpen) {
      return OpenComboEnum.BOTH_OPEN;
    }
    // Any mixed case counts as ONE_OPEN, regardless of which side is open.
    if (!inChallengeeIsOpen && !inChallengerIsOpen) {
      return OpenComboEnum.BOTH_CLOSED;
    }
    return OpenComboEnum.ONE_OPEN;
  }

  /**
   * Assign indices to segregation rule open types.
   *
   * @return EnumMap openess based indices.
   */
  private static EnumMap<OpenComboEnum, Integer> makeOpenComboIndex() {
    int index = 0;
    EnumMap<OpenComboEnum, Integer> segReqOpenComboIndex =
        new EnumMap<OpenComboEnum, Integer>(OpenComboEnum.class);
    segReqOpenComboIndex.put(OpenComboEnum.BOTH_CLOSED, index++);
    segReqOpenComboIndex.put(OpenComboEnum.ONE_OPEN, index++);
    segReqOpenComboIndex.put(OpenComboEnum.BOTH_OPEN, index++);
    return segReqOpenComboIndex;
  }

  /**
   * Assign indices to segregation requirement types.
   *
   * @return EnumMap segregation requirement based indices.
   */
  private static EnumMap<SegReqTypeEnum, Integer> makeOutsetIndex() {
    int index = 0;
    EnumMap<SegReqTypeEnum, Integer> segReqOutsetIndex =
        new EnumMap<SegReqTypeEnum, Integer>(SegReqTypeEnum.class);
    // The insertion order sets the matrix column; UNDEFINED is deliberately left unmapped.
    segReqOutsetIndex.put(SegReqTypeEnum.NONE, index++);
    segReqOutsetIndex.put(SegReqTypeEnum.AWAY_FROM, index++);
    segReqOutsetIndex.put(SegReqTypeEnum.SEPARATED_FROM, index++);
    segReqOutsetIndex.put(SegReqTypeEnum.COMPARTMENT_FROM, index++);
    segReqOutsetIndex.put(SegReqTypeEnum.LONGITUDINALLY_FROM, index++);
    return segReqOutsetIndex;
  }

  /**
   * This will return a polygon with the maximum longitudinal outset.  This will be polygon used to yield potential
   * violations based on longitudinal requirements so that all 'keep from' and 'keep longitudinally from'
   * requirements are accounted for.
   *
   * @param inChallengerPolygonCm    polygon: not modified.
   * @return Polygon polygon outset with maximum longitudinal outset.
   */
  @Nullable
  static Polygon getPolygonCmForMaxOutset(Polygon inChallengerPolygonCm) {
    // LONGITUDINALLY_FROM is LF (2400 cm) on both axes in every open combo, so closed/closed
    // already yields the largest outset.
    return calculatePolygonCmForSegRequirement(inChallengerPolygonCm, SegReqTypeEnum.LONGITUDINALLY_FROM, false, false);
  }

  /**
   * The segregation rule categorizes positionables (Open Top/Flat Rack/Tanktainer) either as open or 'closed'.
   */
  private static enum OpenComboEnum {
    BOTH_CLOSED,
    ONE_OPEN,
    BOTH_OPEN,
  }
  private static final int TRANS_INDEX = 0;
  private static final int LONG_INDEX = 1;

  // outsets at or below this boundary are undefined and produce no polygon
  private static final double UNDEFINED_BOUNDARY = -.01d;

  // outset applied to the perimeter of the requirement polygon
  private static final double REQ_PERIMETER_OUTSET_CM = -1.0d;

  private static final double LU = -1.0d;
  private static final double L0 = 0.d;
  private static final double L1 = 600.0d;
  private static final double L2 = 1200.0d;
  private static final double LF = 2400.0d;
  private static final double TU = -1.0d;
  private static final double T0 = 0.d;
  private static final double T1 = 244.0d;
  private static final double T2 = 488.0d;
  private static final double T3 = 732.0d;
  private static final EnumMap<OpenComboEnum, Integer> _segReqOpenComboIndex = makeOpenComboIndex();
  private static final EnumMap<SegReqTypeEnum, Integer> _segReqOutsetIndex = makeOutsetIndex();
  /**
   * Outset matrix indexed by open rule types and segregation requirement types.
   *
   * 0 = BOTH_CLOSED
   * 1 = ONE_OPEN
   * 2 = BOTH_OPEN
   *
   * Transverse outsets:
   *       None Away Keep Keep_comp Keep_long
   * 0:   {LU,  LU,  T1,  T2,       LF}
   * 1:   {LU,  L0,  T1,  T2,       LF}
   * 2:   {LU,  T1,  T2,  T3,       LF}
   */
  private static final Double[][][] _segReqOutsetMatrix = {
      {{LU, LU}, {LU, LU}, {T1, L1}, {T2, L1}, {LF, LF}},
      {{LU, LU}, {L0, L0}, {T1, L1}, {T2, L1}, {LF, LF}},
      {{LU, LU}, {T1, L1}, {T2, L1}, {T3, L2}, {LF, LF}}};
  private static final Logger LOGGER = Logger.getLogger(SegReqPolygonCalculator.class);
}
