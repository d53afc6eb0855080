/* Stand-in for the platform's com.talbero.argo.business.model.Complex, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A complex (a terminal site) of an operator; holds the facilities and the key of its berth model. */
public class Complex extends HibernatingEntity {
    private Long _cpxGkey;
    private String _cpxId;
    private String _cpxName;
    private String _cpxTimeZoneId;
    private Operator _cpxOperator;
    private Long _cpxBerthModelGkey;

    public static Complex findOrCreateComplex(String inId, String inName, Operator inOperator, String inTimeZoneId) {
        DomainQuery dq = QueryUtils.createDomainQuery("Complex").addDqPredicate(PredicateFactory.eq(ArgoField.CPX_ID, inId))
                .addDqPredicate(PredicateFactory.eq(ArgoField.CPX_OPERATOR, inOperator.getOprGkey()));
        Complex cpx = (Complex) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        if (cpx == null) {
            cpx = new Complex();
            cpx.setCpxId(inId);
            cpx.setCpxName(inName);
            cpx.setCpxOperator(inOperator);
            cpx.setCpxTimeZoneId(inTimeZoneId);
            HibernateApi.getInstance().save(cpx);
        }
        return cpx;
    }

    public static Complex hydrate(Serializable inGkey) {
        return HibernateApi.getInstance().load(Complex.class, inGkey);
    }

    public static Complex loadByGkey(Long inGkey) {
        return inGkey == null ? null : HibernateApi.getInstance().get(Complex.class, inGkey);
    }

    /** The facilities of this complex. */
    public Set getCpxFcySet() {
        DomainQuery dq = QueryUtils.createDomainQuery("Facility").addDqPredicate(PredicateFactory.eq(ArgoField.FCY_COMPLEX, _cpxGkey));
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return new HashSet(list);
    }

    public void updateBerthModelGkey(Long inBerthModelGkey) {
        _cpxBerthModelGkey = inBerthModelGkey;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _cpxGkey;
    }

    public Long getCpxGkey() {
        return _cpxGkey;
    }

    protected void setCpxGkey(Long inCpxGkey) {
        _cpxGkey = inCpxGkey;
    }

    public String getCpxId() {
        return _cpxId;
    }

    public void setCpxId(String inCpxId) {
        _cpxId = inCpxId;
    }

    public String getCpxName() {
        return _cpxName;
    }

    public void setCpxName(String inCpxName) {
        _cpxName = inCpxName;
    }

    public String getCpxTimeZoneId() {
        return _cpxTimeZoneId;
    }

    public void setCpxTimeZoneId(String inCpxTimeZoneId) {
        _cpxTimeZoneId = inCpxTimeZoneId;
    }

    public Operator getCpxOperator() {
        return _cpxOperator;
    }

    public void setCpxOperator(Operator inCpxOperator) {
        _cpxOperator = inCpxOperator;
    }

    public Long getCpxBerthModelGkey() {
        return _cpxBerthModelGkey;
    }

    public void setCpxBerthModelGkey(Long inCpxBerthModelGkey) {
        _cpxBerthModelGkey = inCpxBerthModelGkey;
    }

    public String getId() {
        return _cpxId;
    }
}
