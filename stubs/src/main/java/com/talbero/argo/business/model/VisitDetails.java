/* Stand-in for the platform's com.talbero.argo.business.model.VisitDetails, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/** The schedule of a carrier visit: estimated arrival and departure and when work starts. */
public class VisitDetails extends HibernatingEntity {
    private Long _cvdGkey;
    private Date _cvdETA;
    private Date _cvdETD;
    private Date _carrierStartWorkTime;

    @Override
    public Serializable getPrimaryKey() {
        return _cvdGkey;
    }

    protected void setCvdGkey(Long inCvdGkey) {
        _cvdGkey = inCvdGkey;
    }

    public Date getCvdETA() {
        return _cvdETA;
    }

    public void setCvdETA(Date inCvdETA) {
        _cvdETA = inCvdETA;
    }

    public Date getCvdETD() {
        return _cvdETD;
    }

    public void setCvdETD(Date inCvdETD) {
        _cvdETD = inCvdETD;
    }

    public Date getCarrierStartWorkTime() {
        return _carrierStartWorkTime;
    }

    public void setCarrierStartWorkTime(Date inCarrierStartWorkTime) {
        _carrierStartWorkTime = inCarrierStartWorkTime;
    }
}
