/* Stand-in for the platform's com.talbero.inventory.business.units.PositionableQueryManager, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.util.List;

/**
 * Builds the queries of unit visits and work instructions in (or planned to) yard bins, and limits them to a
 * time frame.
 */
public class PositionableQueryManager {

    private static final String PARENT = ".abnParentBin";

    private PositionableQueryManager() {
    }

    /** The bin of the position, or its parent (section) or grand parent (block), is one of the keys. */
    private static void addInBinsPredicate(DomainQuery inDq, MetafieldId inPosBinField, List<Serializable> inBinGkeys, boolean inKeysAreStacks) {
        if (inKeysAreStacks) {
            inDq.addDqPredicate(PredicateFactory.in(inPosBinField, inBinGkeys));
            return;
        }
        String binId = inPosBinField.getFieldId();
        inDq.addDqPredicate(PredicateFactory.disjunction()
                .add(PredicateFactory.in(inPosBinField, inBinGkeys))
                .add(PredicateFactory.in(MetafieldIdFactory.valueOf(binId + PARENT), inBinGkeys))
                .add(PredicateFactory.in(MetafieldIdFactory.valueOf(binId + PARENT + PARENT), inBinGkeys)));
    }

    /** Unit visits located in the stacks (or in bins within the bins) of the keys. */
    public static DomainQuery getUfvsDq(List<Serializable> inBinGkeys, boolean inKeysAreStacks) {
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
        addInBinsPredicate(dq, UnitField.UFV_POS_BIN, inBinGkeys, inKeysAreStacks);
        return dq;
    }

    /** Unit visits located directly in the bins of the keys. */
    public static DomainQuery getUfvsInBinsDq(List<Serializable> inBinGkeys) {
        return getUfvsDq(inBinGkeys, true);
    }

    /** Work instructions planned to the stacks (or to bins within the bins) of the keys. */
    public static DomainQuery getWisDq(List<Serializable> inBinGkeys, boolean inKeysAreStacks) {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction");
        addInBinsPredicate(dq, UnitField.WI_POS_BIN, inBinGkeys, inKeysAreStacks);
        return dq;
    }

    private static DomainQuery plannedTo(List<Serializable> inBinGkeys, boolean inKeysAreStacks, boolean inIncludeCompletedMoves,
                                         boolean inOrdered) {
        DomainQuery dq = getWisDq(inBinGkeys, inKeysAreStacks);
        if (!inIncludeCompletedMoves) {
            dq.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE));
        }
        if (inOrdered) {
            dq.addDqOrdering(Ordering.asc(MovesField.WI_MOVE_NUMBER));
        }
        return dq;
    }

    /** Work instructions planned into the bins (or bins within them), by move number. */
    public static DomainQuery getWorkInstructionPlannedToBinsDq(List<Serializable> inBinGkeys, boolean inIncludeCompletedMoves) {
        return plannedTo(inBinGkeys, false, inIncludeCompletedMoves, true);
    }

    public static DomainQuery getWorkInstructionPlannedToBinsDqNoOrder(List<Serializable> inBinGkeys, boolean inIncludeCompletedMoves) {
        return plannedTo(inBinGkeys, false, inIncludeCompletedMoves, false);
    }

    /** Work instructions planned into the stacks, by move number. */
    public static DomainQuery getWorkInstructionPlannedToStacksDq(List<Serializable> inStackGkeys, boolean inIncludeCompletedMoves) {
        return plannedTo(inStackGkeys, true, inIncludeCompletedMoves, true);
    }

    public static DomainQuery getWorkInstructionsPlannedToStacksDqNoOrder(List<Serializable> inStackGkeys, boolean inIncludeCompletedMoves) {
        return plannedTo(inStackGkeys, true, inIncludeCompletedMoves, false);
    }

    /** Limits a unit visit query to units in the facility (in, in the yard or going out) in every time frame. */
    public static DomainQuery decorateUfvDqForTimeFrame(DomainQuery inDq, TimeFrame inTimeFrame) {
        inDq.addDqPredicate(PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE,
                new UfvTransitStateEnum[]{UfvTransitStateEnum.S30_ECIN, UfvTransitStateEnum.S40_YARD, UfvTransitStateEnum.S50_ECOUT}));
        return inDq;
    }

    /**
     * Limits a work instruction query to the moves shown in the time frame: current = carried or put, or almost
     * current; imminent = those plus imminent and almost imminent moves; future and composite = moves not complete.
     */
    public static DomainQuery decorateWiDqForTimeFrame(DomainQuery inDq, TimeFrame inTimeFrame) {
        switch (inTimeFrame) {
            case CURRENT:
                inDq.addDqPredicate(PredicateFactory.disjunction()
                        .add(PredicateFactory.in(MovesField.WI_MOVE_STAGE, new WiMoveStageEnum[]{WiMoveStageEnum.CARRY_COMPLETE, WiMoveStageEnum.PUT_COMPLETE}))
                        .add(PredicateFactory.eq(MovesField.WI_IS_ALMOST_CURRENT, Boolean.TRUE)));
                break;
            case IMMINENT:
                inDq.addDqPredicate(PredicateFactory.disjunction()
                        .add(PredicateFactory.in(MovesField.WI_MOVE_STAGE, new WiMoveStageEnum[]{WiMoveStageEnum.CARRY_COMPLETE, WiMoveStageEnum.PUT_COMPLETE}))
                        .add(PredicateFactory.eq(MovesField.WI_IS_ALMOST_CURRENT, Boolean.TRUE))
                        .add(PredicateFactory.eq(MovesField.WI_IS_IMMINENT_MOVE, Boolean.TRUE))
                        .add(PredicateFactory.eq(MovesField.WI_IS_ALMOST_IMMINENT, Boolean.TRUE)));
                break;
            default:
                inDq.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE));
        }
        return inDq;
    }
}
