/* Stand-in for the platform's move time provider (beans "wiMoveTimeProvider" and "wiMoveTimePredicateProvider"). */
package com.talbero.inventory.business.moves.movetime;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.Date;

/**
 * Move times from the source set by InventoryConfig.MOVE_TIME_SOURCE: "QUAY_COMMANDER_EMT" uses the estimated move
 * time of the work instruction, otherwise its push rate time offset (seconds from now) is used.
 */
public class WiMoveTimeProvider implements IWiMoveTimeProvider, IWiMoveTimePredicateProvider {

    private static final String EMT_SOURCE = "QUAY_COMMANDER_EMT";

    private static boolean isEmtSource() {
        return EMT_SOURCE.equals(InventoryConfig.MOVE_TIME_SOURCE.getValue(ContextHelper.getThreadUserContext()));
    }

    @Override
    public Date getWiMoveTime(WorkInstruction inWi) {
        if (inWi == null) {
            return null;
        }
        if (isEmtSource()) {
            return inWi.getWiEstimatedMoveTime();
        }
        Long offsetSecs = inWi.getWiPushrateTimeOffset();
        return offsetSecs == null ? null : new Date(System.currentTimeMillis() + offsetSecs * 1000L);
    }

    @Override
    public PredicateIntf getWiMoveTimeInRangePredicate(long inStartOffsetFromNowSecs, long inEndOffsetFromNowSecs) {
        if (isEmtSource()) {
            long now = System.currentTimeMillis();
            return PredicateFactory.between(MovesField.WI_ESTIMATED_MOVE_TIME, new Date(now + inStartOffsetFromNowSecs * 1000L),
                    new Date(now + inEndOffsetFromNowSecs * 1000L));
        }
        return PredicateFactory.between(MovesField.WI_PUSHRATE_TIME_OFFSET, inStartOffsetFromNowSecs, inEndOffsetFromNowSecs);
    }

    @Override
    public MetafieldId getWiMoveTimeFieldForOrdering() {
        return isEmtSource() ? MovesField.WI_ESTIMATED_MOVE_TIME : MovesField.WI_PUSHRATE_TIME_OFFSET;
    }
}
