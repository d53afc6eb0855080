/* Stand-in for the platform's work finder query provider (IWorkFinderQueryProvider implementation). */
package com.talbero.inventory.portal;

import com.talbero.argo.business.atoms.PowMonitorJobStatusTypeEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;

/**
 * Work instruction queries by move stage: to go = not complete, completed = complete, at the parallel buffer =
 * carried there (carry complete) and waiting for the crane.
 */
public class WorkFinderQueryProvider implements IWorkFinderQueryProvider {

    @Override
    public DomainQuery getRemainingWisQueryForQc() {
        return QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
                .addDqOrdering(Ordering.asc(MovesField.WI_SEQUENCE));
    }

    @Override
    public DomainQuery getPowMonitorJobStatusTypeQuery(PowMonitorJobStatusTypeEnum inStatus, Long inPowGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_WQ_SHIFT_POW, inPowGkey));
        if (PowMonitorJobStatusTypeEnum.COMPLETED.equals(inStatus)) {
            dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE));
        } else if (PowMonitorJobStatusTypeEnum.AT_PARALLEL_BUFFER.equals(inStatus)) {
            dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_COMPLETE));
        } else {
            dq.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE));
        }
        return dq.addDqOrdering(Ordering.asc(MovesField.WI_SEQUENCE));
    }
}
