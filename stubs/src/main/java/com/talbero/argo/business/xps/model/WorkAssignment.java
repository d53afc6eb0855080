/* Stand-in for the platform's com.talbero.argo.business.xps.model.WorkAssignment, which is not in this tree. */
package com.talbero.argo.business.xps.model;

import com.talbero.argo.business.atoms.WaMovePurposeEnum;
import com.talbero.argo.business.atoms.WaStatusEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import java.io.Serializable;

/** A job given to a CHE: its purpose and its progress. */
public class WorkAssignment extends HibernatingEntity {
    private Long _workassignmentGkey;
    private Che _workassignmentChe;
    private WaMovePurposeEnum _workassignmentMovePurposeEnum;
    private WaStatusEnum _workassignmentStatusEnum;


    public static WorkAssignment create(Che inChe) {
        WorkAssignment wa = new WorkAssignment();
        wa.setWorkassignmentChe(inChe);
        wa.setWorkassignmentStatusEnum(WaStatusEnum.PENDING_DISPATCH);
        HibernateApi.getInstance().save(wa);
        return wa;
    }

    public boolean isWorkAssignmentAbortedOrRejected() {
        return WaStatusEnum.ABORTED.equals(_workassignmentStatusEnum) || WaStatusEnum.REJECTED.equals(_workassignmentStatusEnum);
    }

    public boolean isWorkAssignmentFinished() {
        return WaStatusEnum.COMPLETED.equals(_workassignmentStatusEnum) || isWorkAssignmentAbortedOrRejected();
    }

    public boolean isWorkAssignmentIncomplete() {
        return !isWorkAssignmentFinished();
    }

    @Override
    public Serializable getPrimaryKey() {
        return _workassignmentGkey;
    }

    public Long getWorkassignmentGkey() {
        return _workassignmentGkey;
    }

    protected void setWorkassignmentGkey(Long inWorkassignmentGkey) {
        _workassignmentGkey = inWorkassignmentGkey;
    }

    public Che getWorkassignmentChe() {
        return _workassignmentChe;
    }

    public void setWorkassignmentChe(Che inWorkassignmentChe) {
        _workassignmentChe = inWorkassignmentChe;
    }

    public WaMovePurposeEnum getWorkassignmentMovePurposeEnum() {
        return _workassignmentMovePurposeEnum;
    }

    public void setWorkassignmentMovePurposeEnum(WaMovePurposeEnum inWorkassignmentMovePurposeEnum) {
        _workassignmentMovePurposeEnum = inWorkassignmentMovePurposeEnum;
    }

    public WaStatusEnum getWorkassignmentStatusEnum() {
        return _workassignmentStatusEnum;
    }

    public void setWorkassignmentStatusEnum(WaStatusEnum inWorkassignmentStatusEnum) {
        _workassignmentStatusEnum = inWorkassignmentStatusEnum;
    }
}
