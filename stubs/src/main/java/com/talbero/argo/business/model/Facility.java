/* Stand-in for the platform's com.talbero.argo.business.model.Facility, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.BizViolation;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A facility of a complex; holds the yards. */
public class Facility extends HibernatingEntity {
    private Long _fcyGkey;
    private String _fcyId;
    private String _fcyName;
    private Complex _fcyComplex;
    private RoutingPoint _fcyRoutingPoint;

    public static Facility findFacility(String inId) {
        DomainQuery dq = QueryUtils.createDomainQuery("Facility").addDqPredicate(PredicateFactory.eq(ArgoField.FCY_ID, inId));
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return list.isEmpty() ? null : (Facility) list.get(0);
    }

    public static Facility findOrCreateFacility(String inId, String inName, Complex inComplex, RoutingPoint inRoutingPoint) {
        DomainQuery dq = QueryUtils.createDomainQuery("Facility").addDqPredicate(PredicateFactory.eq(ArgoField.FCY_ID, inId))
                .addDqPredicate(PredicateFactory.eq(ArgoField.FCY_COMPLEX, inComplex.getCpxGkey()));
        Facility fcy = (Facility) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        if (fcy == null) {
            fcy = new Facility();
            fcy.setFcyId(inId);
            fcy.setFcyName(inName);
            fcy.setFcyComplex(inComplex);
            fcy.setFcyRoutingPoint(inRoutingPoint);
            HibernateApi.getInstance().save(fcy);
        }
        return fcy;
    }

    /** The yards of this facility. */
    public Set getFcyYrdSet() {
        DomainQuery dq = QueryUtils.createDomainQuery("Yard").addDqPredicate(PredicateFactory.eq(ArgoField.YRD_FACILITY, _fcyGkey));
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return new HashSet(list);
    }

    /** The first active yard of this facility, or null. */
    /** The facility's active yard; a facility without one, or with several, is a violation. */
    public Yard getActiveYard() throws BizViolation {
        DomainQuery dq = QueryUtils.createDomainQuery("Yard").addDqPredicate(PredicateFactory.eq(ArgoField.YRD_FACILITY, _fcyGkey))
                .addDqPredicate(PredicateFactory.eq(ArgoField.YRD_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (list.size() != 1) {
            throw BizViolation.create(NO_SINGLE_ACTIVE_YARD, null, _fcyId, list.size());
        }
        return (Yard) list.get(0);
    }

    private static final PropertyKey NO_SINGLE_ACTIVE_YARD = PropertyKeyFactory.keyWithFormat("ARGO_NO_SINGLE_ACTIVE_YARD",
            "Facility {0} has {1} active yards, expected one");

    @Override
    public Serializable getPrimaryKey() {
        return _fcyGkey;
    }

    public Long getFcyGkey() {
        return _fcyGkey;
    }

    protected void setFcyGkey(Long inFcyGkey) {
        _fcyGkey = inFcyGkey;
    }

    public String getFcyId() {
        return _fcyId;
    }

    public void setFcyId(String inFcyId) {
        _fcyId = inFcyId;
    }

    public String getFcyName() {
        return _fcyName;
    }

    public void setFcyName(String inFcyName) {
        _fcyName = inFcyName;
    }

    public Complex getFcyComplex() {
        return _fcyComplex;
    }

    public void setFcyComplex(Complex inFcyComplex) {
        _fcyComplex = inFcyComplex;
    }

    public RoutingPoint getFcyRoutingPoint() {
        return _fcyRoutingPoint;
    }

    public void setFcyRoutingPoint(RoutingPoint inFcyRoutingPoint) {
        _fcyRoutingPoint = inFcyRoutingPoint;
    }
}
