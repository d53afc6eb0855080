/* Stand-in for the platform's com.talbero.argo.business.xps.model.PointOfWork, which is not in this tree. */
package com.talbero.argo.business.xps.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.PowDispatchModeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import java.io.Serializable;
import java.util.List;

/** A point of work (a crane and its work queue) of a yard. */
public class PointOfWork extends HibernatingEntity {
    private Long _pointofworkGkey;
    private Long _pointofworkPkey;
    private String _pointofworkName;
    private Yard _pointofworkYard;
    private Long _pointofworkCheId;
    private Boolean _pointofworkIsRailPow;
    private Long _pointofworkBasePushrateOffset;
    private Long _pointofworkPushRate;
    private ChePool _pointofworkOwnerPool;
    private CarrierVisit _pointofworkQcVesselVisit;
    private PowDispatchModeEnum _pointofworkDispatchModeEnum;


    public static PointOfWork hydrate(Long inGkey) {
        return HibernateApi.getInstance().load(PointOfWork.class, inGkey);
    }

    public static PointOfWork findPointOfWorkByName(String inName, Yard inYard) {
        return findPointOfWorkByName(inName, (Serializable) inYard.getYrdGkey());
    }

    /** The point of work named inName of the yard inYardKey, or null. */
    public static PointOfWork findPointOfWorkByName(String inName, Serializable inYardKey) {
        DomainQuery dq = QueryUtils.createDomainQuery("PointOfWork").addDqPredicate(PredicateFactory.eq(ArgoField.POINTOFWORK_NAME, inName))
                .addDqPredicate(PredicateFactory.eq(ArgoField.POINTOFWORK_YARD, inYardKey));
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return list.isEmpty() ? null : (PointOfWork) list.get(0);
    }

    public void updatePointofworkOwnerPool(ChePool inPool) {
        _pointofworkOwnerPool = inPool;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _pointofworkGkey;
    }

    public Long getPointofworkGkey() {
        return _pointofworkGkey;
    }

    protected void setPointofworkGkey(Long inPointofworkGkey) {
        _pointofworkGkey = inPointofworkGkey;
    }

    public Long getPointofworkPkey() {
        return _pointofworkPkey;
    }

    public void setPointofworkPkey(Long inPointofworkPkey) {
        _pointofworkPkey = inPointofworkPkey;
    }

    public String getPointofworkName() {
        return _pointofworkName;
    }

    public void setPointofworkName(String inPointofworkName) {
        _pointofworkName = inPointofworkName;
    }

    public Yard getPointofworkYard() {
        return _pointofworkYard;
    }

    public void setPointofworkYard(Yard inPointofworkYard) {
        _pointofworkYard = inPointofworkYard;
    }

    public Long getPointofworkCheId() {
        return _pointofworkCheId;
    }

    public void setPointofworkCheId(Long inPointofworkCheId) {
        _pointofworkCheId = inPointofworkCheId;
    }

    public Boolean getPointofworkIsRailPow() {
        return _pointofworkIsRailPow;
    }

    public void setPointofworkIsRailPow(Boolean inPointofworkIsRailPow) {
        _pointofworkIsRailPow = inPointofworkIsRailPow;
    }

    public Long getPointofworkBasePushrateOffset() {
        return _pointofworkBasePushrateOffset;
    }

    public void setPointofworkBasePushrateOffset(Long inPointofworkBasePushrateOffset) {
        _pointofworkBasePushrateOffset = inPointofworkBasePushrateOffset;
    }

    public Long getPointofworkPushRate() {
        return _pointofworkPushRate;
    }

    public void setPointofworkPushRate(Long inPointofworkPushRate) {
        _pointofworkPushRate = inPointofworkPushRate;
    }

    public ChePool getPointofworkOwnerPool() {
        return _pointofworkOwnerPool;
    }

    public void setPointofworkOwnerPool(ChePool inPointofworkOwnerPool) {
        _pointofworkOwnerPool = inPointofworkOwnerPool;
    }

    public CarrierVisit getPointofworkQcVesselVisit() {
        return _pointofworkQcVesselVisit;
    }

    public void setPointofworkQcVesselVisit(CarrierVisit inPointofworkQcVesselVisit) {
        _pointofworkQcVesselVisit = inPointofworkQcVesselVisit;
    }

    public PowDispatchModeEnum getPointofworkDispatchModeEnum() {
        return _pointofworkDispatchModeEnum;
    }

    public void setPointofworkDispatchModeEnum(PowDispatchModeEnum inPointofworkDispatchModeEnum) {
        _pointofworkDispatchModeEnum = inPointofworkDispatchModeEnum;
    }
}
