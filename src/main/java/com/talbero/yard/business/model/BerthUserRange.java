/*
 * Finds, creates and lists the active named spans laid along a berth model's one-dimensional
 * length, using the persisted fields of BerthUserRangeHbr. updateOrCreateUserBerthRange runs a
 * lookup first and saves a new row only when nothing matches, so repeating a call with the same
 * inputs returns the stored row instead of adding another. Every query is keyed on the owning
 * berth model's gkey and limited to active records by the show-active filter. SequenceComparator
 * orders ranges by their stored sequence.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.BerthRangeTypeEnum;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class BerthUserRange extends BerthUserRangeHbr {
    /**
     * A new range has type UNKNOWN until a caller sets it; updateOrCreateUserBerthRange overwrites
     * it with the requested type.
     */
    public BerthUserRange() {
        setUbrBerthRangeType(BerthRangeTypeEnum.UNKNOWN);
    }

    public static BerthUserRange updateOrCreateUserBerthRange(BerthModel inBerthModel, BerthRangeTypeEnum inRangeType, String inUniqueCode, double inLinearStartLoc, double inLinearEndLoc) {
        BerthUserRange berthUserRange;
        // A DIVISION range is found by its start and end positions, not by its code. A division
        // passed with a new code but the same span therefore returns the existing row, which keeps
        // its old code.
        if(BerthRangeTypeEnum.DIVISION.equals(inRangeType)){
           berthUserRange = findUserBerthRangeByModelAndSpan(inBerthModel, inRangeType, inLinearStartLoc, inLinearEndLoc);
        } else {
           berthUserRange = findUserBerthRangeByModelAndCode(inBerthModel, inRangeType, inUniqueCode);
        }

        // A found range is returned as it is. Its code, start and end are not updated, so new
        // start and end values are ignored when a non-DIVISION range already has that code. New
        // rows get no name or sequence here.
        if (berthUserRange == null) {
            berthUserRange = new BerthUserRange();
            berthUserRange.setUbrOwningBerthModel(inBerthModel);
            berthUserRange.setUbrCode(inUniqueCode);
            berthUserRange.setUbrBerthRangeType(inRangeType);
            berthUserRange.setUbr1DStartLocCm(inLinearStartLoc);
            berthUserRange.setUbr1DEndLocCm(inLinearEndLoc);
            HibernateApi.getInstance().save(berthUserRange);
        }
        return berthUserRange;
    }

    @Nullable
    public static BerthUserRange findUserBerthRangeByModelAndCode(BerthModel inBerthModel, BerthRangeTypeEnum inRangeType, String inUniqueCode) {
        // A match needs all three: the same model gkey, the same code and the same range type. A
        // null berth model throws NullPointerException at getBrmGkey.
        DomainQuery dq = QueryUtils.createDomainQuery("BerthUserRange"
        ).addDqPredicate(PredicateFactory.eq(
                YardField.UBR_OWNING_BERTH_MODEL, inBerthModel.getBrmGkey())
        ).addDqPredicate(PredicateFactory.eq(
                YardField.UBR_CODE, inUniqueCode)
        ).addDqPredicate(PredicateFactory.eq(
                YardField.UBR_BERTH_RANGE_TYPE, inRangeType)
        );
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return (BerthUserRange) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    @Nullable
    public static BerthUserRange findUserBerthRangeByModelAndSpan(BerthModel inBerthModel, BerthRangeTypeEnum inRangeType, double inLinearStartLoc, double inLinearEndLoc) {
        // Each end matches within 0.1 cm on either side, using strict bounds. For example, a start
        // of 1000.0 matches stored starts above 999.9 and below 1000.1, so a stored value of
        // exactly 1000.1 is not found.
        DomainQuery dq = QueryUtils.createDomainQuery("BerthUserRange"
        ).addDqPredicate(PredicateFactory.eq(
                        YardField.UBR_OWNING_BERTH_MODEL, inBerthModel.getBrmGkey())
        ).addDqPredicate(PredicateFactory.gt(
                        YardField.UBR1_D_START_LOC_CM, inLinearStartLoc - 0.1)
        ).addDqPredicate(PredicateFactory.lt(
                        YardField.UBR1_D_START_LOC_CM, inLinearStartLoc + 0.1)
        ).addDqPredicate(PredicateFactory.gt(
                        YardField.UBR1_D_END_LOC_CM, inLinearEndLoc -0.1)
        ).addDqPredicate(PredicateFactory.lt(
                        YardField.UBR1_D_END_LOC_CM, inLinearEndLoc + 0.1)
        ).addDqPredicate(PredicateFactory.eq(
                YardField.UBR_BERTH_RANGE_TYPE, inRangeType)
        );
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return (BerthUserRange) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }


    /**
     * Lists the active DIVISION ranges of a model. This and the two finders below take the model
     * gkey directly rather than the model.
     */
    public static List<BerthUserRange> findAllDivisionsInBerthModel(Serializable inBerthModelGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("BerthUserRange"
        ).addDqPredicate(PredicateFactory.eq(
                YardField.UBR_OWNING_BERTH_MODEL, inBerthModelGkey)
        ).addDqPredicate(PredicateFactory.eq(
                YardField.UBR_BERTH_RANGE_TYPE, BerthRangeTypeEnum.DIVISION)
        );
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Same query as above, but for TERMINAL ranges.
     */
    public static List<BerthUserRange> findAllTerminalsInBerthModel(Serializable inBerthModelGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("BerthUserRange"
        ).addDqPredicate(PredicateFactory.eq(
                YardField.UBR_OWNING_BERTH_MODEL, inBerthModelGkey)
        ).addDqPredicate(PredicateFactory.eq(
                YardField.UBR_BERTH_RANGE_TYPE, BerthRangeTypeEnum.TERMINAL)
        );
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Same query again, but for USER ranges.
     */
    public static List<BerthUserRange> findAllBerthUserRangesInBerthModel(Serializable inBerthModelGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("BerthUserRange"
        ).addDqPredicate(PredicateFactory.eq(
                YardField.UBR_OWNING_BERTH_MODEL, inBerthModelGkey)
        ).addDqPredicate(PredicateFactory.eq(
                YardField.UBR_BERTH_RANGE_TYPE, BerthRangeTypeEnum.USER)
        );
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * This is a raw Comparator, so passing anything other than a BerthUserRange throws
     * ClassCastException at the casts.
     */
    @SuppressWarnings("rawtypes")
    public static class SequenceComparator implements Comparator {
        @Override
        public int compare(Object inLhs, Object inRhs) {
            BerthUserRange berthUserRangeLhs = (BerthUserRange) inLhs;
            BerthUserRange berthUserRangeRhs = (BerthUserRange) inRhs;
            // If either sequence is null, the two ranges compare as equal (0) whatever the other's
            // sequence is. Otherwise the Integer sequences are compared in ascending order.
            if (berthUserRangeLhs.getUbr1DSequence() == null || berthUserRangeRhs.getUbr1DSequence() == null) {
                return 0;
            } else {
                return berthUserRangeLhs.getUbr1DSequence().compareTo(berthUserRangeRhs.getUbr1DSequence());
            }
        }
    }
}
