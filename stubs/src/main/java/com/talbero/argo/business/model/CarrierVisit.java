/* Stand-in for the platform's com.talbero.argo.business.model.CarrierVisit, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** A visit of a carrier (vessel, train, truck) to a complex or facility. */
public class CarrierVisit extends HibernatingEntity implements ILocation {
    static final String GEN_TRUCK = "GEN_TRUCK";
    static final String GEN_VESSEL = "GEN_VESSEL";

    private Long _cvGkey;
    private String _cvId;
    private LocTypeEnum _cvCarrierMode;
    private CarrierVisitPhaseEnum _cvVisitPhase;
    private Complex _cvComplex;
    private Facility _cvFacility;
    private VisitDetails _cvCvd;

    /** The complex's generic truck visit (one visit standing for all trucks), created on first use. */
    public static CarrierVisit getGenericTruckVisit(Complex inComplex) {
        return findOrCreate(inComplex, null, GEN_TRUCK, LocTypeEnum.TRUCK);
    }

    /** The complex's generic vessel visit, created on first use. */
    public static CarrierVisit getGenericVesselVisit(Complex inComplex) {
        return findOrCreate(inComplex, null, GEN_VESSEL, LocTypeEnum.VESSEL);
    }

    public static CarrierVisit findOrCreateVesselVisit(Facility inFacility, String inId) {
        return findOrCreate(inFacility.getFcyComplex(), inFacility, inId, LocTypeEnum.VESSEL);
    }

    public static CarrierVisit findOrCreateTrainVisit(Facility inFacility, String inId) {
        return findOrCreate(inFacility.getFcyComplex(), inFacility, inId, LocTypeEnum.TRAIN);
    }

    private static CarrierVisit findOrCreate(Complex inComplex, Facility inFacility, String inId, LocTypeEnum inMode) {
        DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit").addDqPredicate(PredicateFactory.eq(ArgoField.CV_ID, inId))
                .addDqPredicate(PredicateFactory.eq(ArgoField.CV_CARRIER_MODE, inMode))
                .addDqPredicate(PredicateFactory.eq(ArgoField.CV_COMPLEX, inComplex.getCpxGkey()));
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (!list.isEmpty()) {
            return (CarrierVisit) list.get(0);
        }
        VisitDetails cvd = inMode == LocTypeEnum.VESSEL ? new VesselVisitDetails() : new VisitDetails();
        CarrierVisit cv = new CarrierVisit();
        cvd.setCvdCv(cv);
        HibernateApi.getInstance().save(cvd);
        cv.setCvId(inId);
        cv.setCvCarrierMode(inMode);
        cv.setCvComplex(inComplex);
        cv.setCvFacility(inFacility);
        cv.setCvCvd(cvd);
        HibernateApi.getInstance().save(cv);
        return cv;
    }

    /** When work on the carrier starts, from its visit details. */
    public Date getCarrierStartWorkTime() {
        return _cvCvd == null ? null : _cvCvd.getCarrierStartWorkTime();
    }

    @Override
    public Serializable getLocGkey() {
        return _cvGkey;
    }

    @Override
    public String getLocId() {
        return _cvId;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _cvGkey;
    }

    public Long getCvGkey() {
        return _cvGkey;
    }

    protected void setCvGkey(Long inCvGkey) {
        _cvGkey = inCvGkey;
    }

    public String getCvId() {
        return _cvId;
    }

    public void setCvId(String inCvId) {
        _cvId = inCvId;
    }

    public LocTypeEnum getCvCarrierMode() {
        return _cvCarrierMode;
    }

    public void setCvCarrierMode(LocTypeEnum inCvCarrierMode) {
        _cvCarrierMode = inCvCarrierMode;
    }

    public CarrierVisitPhaseEnum getCvVisitPhase() {
        return _cvVisitPhase;
    }

    public void setCvVisitPhase(CarrierVisitPhaseEnum inCvVisitPhase) {
        _cvVisitPhase = inCvVisitPhase;
    }

    public Complex getCvComplex() {
        return _cvComplex;
    }

    public void setCvComplex(Complex inCvComplex) {
        _cvComplex = inCvComplex;
    }

    public Facility getCvFacility() {
        return _cvFacility;
    }

    public void setCvFacility(Facility inCvFacility) {
        _cvFacility = inCvFacility;
    }

    public VisitDetails getCvCvd() {
        return _cvCvd;
    }

    public void setCvCvd(VisitDetails inCvCvd) {
        _cvCvd = inCvCvd;
    }
}
