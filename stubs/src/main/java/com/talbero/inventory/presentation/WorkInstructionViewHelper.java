/* Stand-in for the platform's com.talbero.inventory.presentation.WorkInstructionViewHelper, which is not in this tree. */
package com.talbero.inventory.presentation;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * What the yard views do with work instructions for their user: plan a move, complete moves, revert (cancel) moves.
 */
public class WorkInstructionViewHelper {

    private final UserContext _userContext;

    public WorkInstructionViewHelper(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    /** Completes the moves: each unit is moved to where its move takes it and the move is complete. */
    public void completeWorkInstructions(Serializable[] inWiGkeys) throws BizViolation {
        inTransaction(() -> {
            for (Serializable key : inWiGkeys) {
                WorkInstruction wi = WorkInstruction.hydrate(key);
                if (wi == null || wi.isWiMoveComplete()) {
                    continue;
                }
                UnitFacilityVisit ufv = wi.getWiUfv();
                if (ufv != null && wi.getWiPosition() != null) {
                    ufv.move(wi.getWiPosition(), MoveInfoBean.createDefaultMoveInfoBean(wi.getWiMoveKind(), new Date()));
                }
                wi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
            }
        });
    }

    /** Reverts (deletes) the moves that are not complete yet. */
    public void revertWorkInstructions(Serializable[] inWiGkeys) throws BizViolation {
        inTransaction(() -> {
            for (Serializable key : inWiGkeys) {
                WorkInstruction wi = WorkInstruction.hydrate(key);
                if (wi != null && !wi.isWiMoveComplete()) {
                    HibernateApi.getInstance().delete(wi);
                }
            }
        });
    }

    /**
     * Plans the unit's move to the position in the queue: the unit's move still to be done is re-planned, else a
     * new yard move is planned after its last move.
     */
    public WorkInstruction createOrUpdateWiToPosition(UnitYardVisit inUyv, WorkQueue inWq, LocPosition inPosition) throws BizViolation {
        WorkInstruction[] result = new WorkInstruction[1];
        inTransaction(() -> {
            for (WorkInstruction wi : inUyv.getUyvWiList()) {
                if (!wi.isWiMoveComplete()) {
                    wi.updateWiWorkQueue(inWq);
                    wi.updateWiPosition(inPosition);
                    result[0] = wi;
                    return;
                }
            }
            List<WorkInstruction> wis = inUyv.getUyvWiList();
            double moveNumber = wis.isEmpty() ? 1d : wis.get(wis.size() - 1).calculateNewWiMoveNumberNext();
            WorkInstruction wi = WorkInstruction.createWorkInstruction(inUyv, moveNumber, inWq, inWq.getNextSequenceNbrForNewWi(), inPosition);
            wi.updateWiMoveKind(WiMoveKindEnum.YardMove);
            result[0] = wi;
        });
        return result[0];
    }

    private interface Work {
        void run() throws BizViolation;
    }

    private void inTransaction(Work inWork) throws BizViolation {
        MessageCollector mc = new PersistenceTemplate(_userContext).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    inWork.run();
                } catch (BizViolation e) {
                    ContextHelper.getThreadMessageCollector().appendMessage(e);
                }
            }
        });
        if (mc.hasError()) {
            throw CarinaUtils.convertToBizViolation(mc);
        }
    }
}
