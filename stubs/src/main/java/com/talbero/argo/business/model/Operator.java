/* Stand-in for the platform's com.talbero.argo.business.model.Operator, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** The operator: the top of the scope (operator, complex, facility, yard). */
public class Operator extends HibernatingEntity {
    private Long _oprGkey;
    private String _oprId;
    private String _oprName;

    public static Operator findOrCreateOperator(String inId, String inName) {
        DomainQuery dq = QueryUtils.createDomainQuery("Operator").addDqPredicate(PredicateFactory.eq(ArgoField.OPR_ID, inId));
        Operator opr = (Operator) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        if (opr == null) {
            opr = new Operator();
            opr.setOprId(inId);
            opr.setOprName(inName);
            HibernateApi.getInstance().save(opr);
        }
        return opr;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _oprGkey;
    }

    public Long getOprGkey() {
        return _oprGkey;
    }

    protected void setOprGkey(Long inOprGkey) {
        _oprGkey = inOprGkey;
    }

    public String getOprId() {
        return _oprId;
    }

    public void setOprId(String inOprId) {
        _oprId = inOprId;
    }

    public String getOprName() {
        return _oprName;
    }

    public void setOprName(String inOprName) {
        _oprName = inOprName;
    }

    public String getId() {
        return _oprId;
    }
}
