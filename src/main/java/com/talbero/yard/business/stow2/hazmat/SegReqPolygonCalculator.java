package com.talbero.yard.business.stow2.hazmat;

import com.talbero.spatial.util.JTSUtils;
import com.vividsolutions.jts.geom.Polygon;

import java.util.EnumMap;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the zone around a challenger that must not overlap a challengee; all outsets are in cm.
 */
public class SegReqPolygonCalculator {
    
    private static final int TRANS_INDEX = 0;
    private static final int LONG_INDEX = 1;

    // outsets not above this boundary are treated as undefined: no segregation polygon is created
    private static final double UNDEFINED_BOUNDARY = -0.01;

    // values for outset polygon
    private static final double LU = -1.0;  // undefined dimension (-1.0)
    /**
     * Longitudinal outsets in cm: L1 600, L2 1200, LF 2400.
     */
    private static final double L0 = 0.0;   // for axes with no outset (0.0)
    private static final double L1 = 600.0; // various longitudinal outsets
    private static final double L2 = 1200.0;
    private static final double LF = 1200.0 + 600.0 + 600;

    private static final double TU = -1.0;
    private static final double T0 = 0.0;
    /**
     * Transverse outsets in cm: T1 244, T2 488, T3 732.
     */
    private static final double T1 = 488.0 / 2;
    private static final double T2 = 488.0;
    private static final double T3 = 488 + 244;

    private SegReqPolygonCalculator() {
    }

    /**
     * See {@link SegReqPolygonCalculator#calculatePolygonCmForSegRequirementAll(Polygon, SegReqTypeEnum, boolean, boolean, boolean)}.
     * This is a convenience method for a challenger that is not a reefer.
     */
    @Nullable
    public static Polygon calculatePolygonCmForSegRequirement(
            Polygon inChallengerPolygonCm,
            SegReqTypeEnum inSegRequirement,
            boolean inChallengerIsOpen,
            boolean inChallengeeIsOpen
    ) {
        return calculatePolygonCmForSegRequirementAll(
            inChallengerPolygonCm,
            inSegRequirement,
            inChallengerIsOpen,
            inChallengeeIsOpen,
            false
        );
    }

    /**
     * See {@link SegReqPolygonCalculator#calculatePolygonCmForSegRequirementAll(Polygon, SegReqTypeEnum, boolean, boolean, boolean)}.
     * This is a Reefer specific convenience method; the challenger is always treated as open and inChallengerIsOpen is ignored.
     */
    @Nullable
    public static Polygon calculatePolygonCmForSegRequirementRfr(
            Polygon inChallengerPolygonCm,
            SegReqTypeEnum inSegRequirement,
            boolean inChallengerIsOpen,
            boolean inChallengeeIsOpen
    ) {
        // The caller's inChallengerIsOpen is dropped so the open-combo row is never BOTH_CLOSED
        // for a reefer.
        return calculatePolygonCmForSegRequirementAll(
            inChallengerPolygonCm,
            inSegRequirement, true,   // reefer challenger is always treated as open
            inChallengeeIsOpen, true  // challenger is a reefer
        );
    }

    /**
     * Calculates the polygon to be tested for overlap based on the segregation requirement between the challenger
     * polygon and a challengee.
     *
     * @param inChallengerPolygonCm: The positionable base polygon used for the calculation.
     * @param inSegRequirement:      The segregation requirement between the challenger and challengee
     * @param inChallengerIsOpen     whether the challenger is an open container
     * @param inChallengeeIsOpen     whether the challengee is an open container
     * @param inChallengerIsReefer   if true, the transverse and longitudinal outsets are applied in swapped order
     * @return the outset polygon in cm, or null when the requirement is not in _segReqOutsetIndex or the matrix
     * value for the requirement and open combination is undefined
     */
    @Nullable
    private static Polygon calculatePolygonCmForSegRequirementAll(
            Polygon inChallengerPolygonCm,
            SegReqTypeEnum inSegRequirement,
            boolean inChallengerIsOpen,
            boolean inChallengeeIsOpen,
            boolean inChallengerIsReefer
    ) {
        Polygon segReqPolygonCm = null;

        OpenComboEnum openCombo = getOpenComboEnumFromOpenFlags(inChallengerIsOpen, inChallengeeIsOpen);
        // Always non-null because every OpenComboEnum value is mapped.
        Integer openComboIndex = _segReqOpenComboIndex.get(openCombo);
        // UNDEFINED is not mapped, so it returns null here.
        Integer outsetIndex = _segReqOutsetIndex.get(inSegRequirement);

        if (outsetIndex == null) {
            LOGGER.debug("calculatePolygonCmForSegRequirementAll(): inSegRequirement " + inSegRequirement + " is not present in the map _segReqOutsetIndex");
            return null;
        }

        // Array dimensions must stay aligned with the order built in makeOpenComboIndex and
        // makeOutsetIndex.
        double transOutsetCm = _segReqOutsetMatrix[openComboIndex][outsetIndex][TRANS_INDEX];
        double longOutsetCm = _segReqOutsetMatrix[openComboIndex][outsetIndex][LONG_INDEX];

        // NONE rows hold -1, so NONE never produces a polygon; the 0,0 AWAY_FROM one-open entry
        // still does.
        if (transOutsetCm > UNDEFINED_BOUNDARY && longOutsetCm > UNDEFINED_BOUNDARY) {
            // Cloned so the outset calls leave the caller's polygon untouched.
            Polygon challengerPolygonCmForSegReq = (Polygon) inChallengerPolygonCm.clone();
            if (inChallengerIsReefer) {
                // A reefer swaps axes: the transverse value goes where the longitudinal one
                // normally goes.
                segReqPolygonCm = JTSUtils.createOutsetPolygon(challengerPolygonCmForSegReq, transOutsetCm, longOutsetCm);
            } else {
                segReqPolygonCm = JTSUtils.createOutsetPolygon(challengerPolygonCmForSegReq, longOutsetCm, transOutsetCm);
            }
            // Shrinks the result by 1 cm each way, presumably so touching edges do not count as
            // overlap.
            segReqPolygonCm = JTSUtils.createOutsetPolygon(segReqPolygonCm, LU, LU);
        }

        return segReqPolygonCm;
    }

    /**
     * Symmetric: which side is open does not matter, only how many.
     */
    private static OpenComboEnum getOpenComboEnumFromOpenFlags(boolean inChallengerIsOpen, boolean inChallengeeIsOpen) {
        if (inChallengeeIsOpen && inChallengerIsOpen) {
            return OpenComboEnum.BOTH_OPEN;
        } else if (!inChallengeeIsOpen && !inChallengerIsOpen) {
            return OpenComboEnum.BOTH_CLOSED;
        } else {
            return OpenComboEnum.ONE_OPEN;
        }
    }

    /**
     * L# indicates a longitudinal dimension, T# a transverse dimension.
     * -1 marks an undefined dimension; no segregation polygon is created for it.
     *
     * *Polygon Outset Length Matrix*
     * first index is container openess
     * second index is the segregation requirement
     * (uses _segReqOpenComboIndex and _segReqOutsetIndex)
     * third index is the transverse (trans) and longitudinal (long) dimension
     *
     *               none        away from     sep from      comp from     long from
     * openess       trans,long  trans,long    trans,long    trans,long    trans,long
     * cl-cl         -1,-1       -1,-1         244,600       488,600       2400,2400
     * cl-op         -1,-1       0,0           244,600       488,600       2400,2400
     * op-op         -1,-1       244,600       488,600       732,1200      2400,2400
     */
    private static final Double[][][] _segReqOutsetMatrix = new Double[][][]
        {
            {
                {LU, LU},{LU, LU},{1*T1, L1}, {2*T1, L1}, {LF, LF}
            },
            {
                {LU, LU},{0*T1, L0},{1*T1, L1}, {2*T1, L1}, {LF, LF}
            },
            {
                {LU, LU},{1*T1, L1},{2*T1, L1}, {3*T1, L2}, {LF, LF}
            },
        };

    /**
     * Static field order matters: these maps are built before any method can run, but after
     * _segReqOutsetMatrix.
     */
    private static final EnumMap<OpenComboEnum, Integer> _segReqOpenComboIndex = makeOpenComboIndex();

    private static EnumMap<OpenComboEnum, Integer> makeOpenComboIndex() {
        EnumMap<OpenComboEnum, Integer> segReqOpenComboIndex;
        segReqOpenComboIndex = new EnumMap<>(OpenComboEnum.class);
        int index = 0;
        segReqOpenComboIndex.put(OpenComboEnum.BOTH_CLOSED, index++);
        segReqOpenComboIndex.put(OpenComboEnum.ONE_OPEN, index++);
        segReqOpenComboIndex.put(OpenComboEnum.BOTH_OPEN, index++);
        return segReqOpenComboIndex;
    }

    private static final EnumMap<SegReqTypeEnum, Integer> _segReqOutsetIndex = makeOutsetIndex();

    private static EnumMap<SegReqTypeEnum, Integer> makeOutsetIndex() {
        EnumMap<SegReqTypeEnum, Integer> segReqOutsetIndex;
        segReqOutsetIndex = new EnumMap<>(SegReqTypeEnum.class);
        int index = 0;
        segReqOutsetIndex.put(SegReqTypeEnum.NONE, index++);
        segReqOutsetIndex.put(SegReqTypeEnum.AWAY_FROM, index++);
        segReqOutsetIndex.put(SegReqTypeEnum.SEPARATED_FROM, index++);
        segReqOutsetIndex.put(SegReqTypeEnum.COMPARTMENT_FROM, index++);
        segReqOutsetIndex.put(SegReqTypeEnum.LONGITUDINALLY_FROM, index++);
        return segReqOutsetIndex;
    }

    /**
     * Combination of the open flags of the challenger and the challengee; first index of the outset matrix.
     */
    private enum OpenComboEnum {
        BOTH_CLOSED,
        ONE_OPEN,
        BOTH_OPEN
    }

    /**
     * See {@link SegReqPolygonCalculator#calculatePolygonCmForSegRequirementAll(Polygon, SegReqTypeEnum, boolean, boolean, boolean)}.
     * This is a convenience method returning the polygon for the LONGITUDINALLY_FROM requirement with both containers closed.
     *
     * @param inChallengerPolygonCm: The positionable base polygon used for the calculation
     * @return the outset polygon in cm, or null if it could not be calculated
     */
    @Nullable
    public static Polygon getPolygonCmForMaxOutset(Polygon inChallengerPolygonCm) {
        return calculatePolygonCmForSegRequirement(inChallengerPolygonCm, SegReqTypeEnum.LONGITUDINALLY_FROM, false, false);
    }

    private static final Logger LOGGER = Logger.getLogger(SegReqPolygonCalculator.class);
}
