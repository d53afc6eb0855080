/* Stand-in for the platform's com.talbero.argo.business.model.VisitDetails, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/** The schedule of a carrier visit: estimated arrival and departure, when work starts and the service it runs on. */
public class VisitDetails extends HibernatingEntity {
    private Long _cvdGkey;
    private CarrierVisit _cvdCv;
    private Date _cvdETA;
    private Date _cvdETD;
    private Date _carrierStartWorkTime;
    private String _cvdServiceId;

    @Override
    public Serializable getPrimaryKey() {
        return _cvdGkey;
    }

    public Long getCvdGkey() {
        return _cvdGkey;
    }

    protected void setCvdGkey(Long inCvdGkey) {
        _cvdGkey = inCvdGkey;
    }

    /** The carrier visit whose schedule this is. */
    public CarrierVisit getCvdCv() {
        return _cvdCv;
    }

    public void setCvdCv(CarrierVisit inCvdCv) {
        _cvdCv = inCvdCv;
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

    public String getCvdServiceId() {
        return _cvdServiceId;
    }

    public void setCvdServiceId(String inCvdServiceId) {
        _cvdServiceId = inCvdServiceId;
    }
}
