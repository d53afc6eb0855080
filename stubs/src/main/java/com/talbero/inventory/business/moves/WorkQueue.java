/* Stand-in for the platform's com.talbero.inventory.business.moves.WorkQueue, which is not in this tree. */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.inventory.business.atoms.WqTypeEnum;

import java.io.Serializable;
import java.util.Objects;
import java.util.Date;

/**
 * A queue of work instructions of one yard, worked by a point of work (through its work shift).
 */
public class WorkQueue extends HibernatingEntity {

    private static final String BACKGROUND_WQ_NAME = "BACKGROUND";
    // further fields of the entity, kept as given
    private String _wqDeck;
    private Date _wqDeleteReadinessTime;
    private String _wqRow;

    private Long _wqGkey;
    private Long _wqPkey;
    private Serializable _wqYardGkey;
    private String _wqName;
    private WqTypeEnum _wqType;
    private String _wqPosLocId;
    private LocTypeEnum _wqPosLocType;
    private Double _wqOrder;
    private Boolean _wqIsBlue = Boolean.FALSE;
    private Boolean _wqIsActive = Boolean.TRUE;
    private WorkShift _wqFirstRelatedShift;
    private PointOfWork _wqPow;

    public WorkQueue() {
    }

    /** The name of the queue holding the moves no point of work has been planned for. */
    public static String getBackgroundWqName() {
        return BACKGROUND_WQ_NAME;
    }

    /** The queue of the yard with that name, created (and saved) if there is none. */
    public static WorkQueue findOrCreateWorkQueue(Serializable inYardGkey, String inWqName) {
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("WorkQueue"))) {
            WorkQueue wq = (WorkQueue) each;
            if (Objects.equals(wq._wqYardGkey, inYardGkey) && Objects.equals(wq._wqName, inWqName)) {
                return wq;
            }
        }
        WorkQueue wq = new WorkQueue();
        wq._wqYardGkey = inYardGkey;
        wq._wqName = inWqName;
        HibernateApi.getInstance().save(wq);
        return wq;
    }

    /** The queue of the yard with that XPS key, created (and saved) if there is none. */
    public static WorkQueue findOrCreateWorkQueue(Serializable inYardGkey, Long inWqPkey) {
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("WorkQueue"))) {
            WorkQueue wq = (WorkQueue) each;
            if (Objects.equals(wq._wqYardGkey, inYardGkey) && Objects.equals(wq._wqPkey, inWqPkey)) {
                return wq;
            }
        }
        WorkQueue wq = new WorkQueue();
        wq._wqYardGkey = inYardGkey;
        wq._wqPkey = inWqPkey;
        wq._wqName = "WQ" + inWqPkey;
        HibernateApi.getInstance().save(wq);
        return wq;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _wqGkey;
    }

    public Long getWqGkey() {
        return _wqGkey;
    }

    protected void setWqGkey(Long inWqGkey) {
        _wqGkey = inWqGkey;
    }

    public Long getWqPkey() {
        return _wqPkey;
    }

    public void setWqPkey(Long inWqPkey) {
        _wqPkey = inWqPkey;
    }

    public Serializable getWqYardGkey() {
        return _wqYardGkey;
    }

    public String getWqName() {
        return _wqName;
    }

    public void setWqName(String inWqName) {
        _wqName = inWqName;
    }

    public WqTypeEnum getWqType() {
        return _wqType;
    }

    public void setWqType(WqTypeEnum inWqType) {
        _wqType = inWqType;
    }

    public void updateWqType(WqTypeEnum inWqType) {
        _wqType = inWqType;
    }

    public String getWqPosLocId() {
        return _wqPosLocId;
    }

    public void setWqPosLocId(String inValue) {
        _wqPosLocId = inValue;
    }

    public LocTypeEnum getWqPosLocType() {
        return _wqPosLocType;
    }

    public void setWqPosLocType(LocTypeEnum inValue) {
        _wqPosLocType = inValue;
    }

    public Double getWqOrder() {
        return _wqOrder;
    }

    public void setWqOrder(Double inValue) {
        _wqOrder = inValue;
    }

    public Boolean getWqIsBlue() {
        return _wqIsBlue;
    }

    public void setWqIsBlue(Boolean inValue) {
        _wqIsBlue = inValue;
    }

    public Boolean getWqIsActive() {
        return _wqIsActive;
    }

    public void setActive(boolean inActive) {
        _wqIsActive = inActive;
    }

    public WorkShift getWqFirstRelatedShift() {
        return _wqFirstRelatedShift;
    }

    public void setWqFirstRelatedShift(WorkShift inValue) {
        _wqFirstRelatedShift = inValue;
    }

    public void updateWqFirstRelatedShift(WorkShift inShift) {
        _wqFirstRelatedShift = inShift;
    }

    public PointOfWork getWqPow() {
        return _wqPow;
    }

    public void updateWqPow(PointOfWork inPow) {
        _wqPow = inPow;
    }

    /** The point of work that works this queue. */
    public PointOfWork getWqPowViaWorkShift() {
        return _wqPow;
    }

    /** One more than the highest sequence number of the stored moves of this queue. */
    public Long getNextSequenceNbrForNewWi() {
        long max = 0;
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("WorkInstruction"))) {
            WorkInstruction wi = (WorkInstruction) each;
            if (wi.getWiWorkQueue() == this && wi.getWiSequence() != null) {
                max = Math.max(max, wi.getWiSequence());
            }
        }
        return max + 1;
    }

    @Override
    public String toString() {
        return "WorkQueue[" + _wqName + "]";
    }

    public String getWqDeck() {
        return _wqDeck;
    }

    public void setWqDeck(String inValue) {
        _wqDeck = inValue;
    }

    public Date getWqDeleteReadinessTime() {
        return _wqDeleteReadinessTime;
    }

    public void setWqDeleteReadinessTime(Date inValue) {
        _wqDeleteReadinessTime = inValue;
    }

    public String getWqRow() {
        return _wqRow;
    }

    public void setWqRow(String inValue) {
        _wqRow = inValue;
    }
}
