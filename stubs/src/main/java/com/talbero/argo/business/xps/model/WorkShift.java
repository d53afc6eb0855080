/* Stand-in for the platform's com.talbero.argo.business.xps.model.WorkShift, which is not in this tree. */
package com.talbero.argo.business.xps.model;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import java.io.Serializable;
import java.util.Date;

/** A work shift of a point of work. */
public class WorkShift extends HibernatingEntity {
    private Long _workshiftGkey;
    private Long _workshiftPkey;
    private String _workshiftShiftName;
    private Date _workshiftStartTime;
    private Long _workshiftDuration;
    private Yard _workshiftYard;
    private PointOfWork _workshiftOwnerPow;


    public void updateWorkshiftOwnerPow(PointOfWork inPow) {
        _workshiftOwnerPow = inPow;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _workshiftGkey;
    }

    public Long getWorkshiftGkey() {
        return _workshiftGkey;
    }

    protected void setWorkshiftGkey(Long inWorkshiftGkey) {
        _workshiftGkey = inWorkshiftGkey;
    }

    public Long getWorkshiftPkey() {
        return _workshiftPkey;
    }

    public void setWorkshiftPkey(Long inWorkshiftPkey) {
        _workshiftPkey = inWorkshiftPkey;
    }

    public String getWorkshiftShiftName() {
        return _workshiftShiftName;
    }

    public void setWorkshiftShiftName(String inWorkshiftShiftName) {
        _workshiftShiftName = inWorkshiftShiftName;
    }

    public Date getWorkshiftStartTime() {
        return _workshiftStartTime;
    }

    public void setWorkshiftStartTime(Date inWorkshiftStartTime) {
        _workshiftStartTime = inWorkshiftStartTime;
    }

    public Long getWorkshiftDuration() {
        return _workshiftDuration;
    }

    public void setWorkshiftDuration(Long inWorkshiftDuration) {
        _workshiftDuration = inWorkshiftDuration;
    }

    public Yard getWorkshiftYard() {
        return _workshiftYard;
    }

    public void setWorkshiftYard(Yard inWorkshiftYard) {
        _workshiftYard = inWorkshiftYard;
    }

    public PointOfWork getWorkshiftOwnerPow() {
        return _workshiftOwnerPow;
    }

    public void setWorkshiftOwnerPow(PointOfWork inWorkshiftOwnerPow) {
        _workshiftOwnerPow = inWorkshiftOwnerPow;
    }
}
