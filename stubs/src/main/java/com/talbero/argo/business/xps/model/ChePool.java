/* Stand-in for the platform's com.talbero.argo.business.xps.model.ChePool, which is not in this tree. */
package com.talbero.argo.business.xps.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A pool of CHEs of a yard. */
public class ChePool extends HibernatingEntity {
    private Long _poolGkey;
    private Long _poolPkey;
    private String _poolName;
    private Yard _poolYard;


    /** The kinds of the automated CHEs in inPool. */
    public static Set<CheKindEnum> getDistinctAutoCheKindsInPool(ChePool inPool) {
        DomainQuery dq = QueryUtils.createDomainQuery("Che").addDqPredicate(PredicateFactory.eq(ArgoField.CHE_POOL, inPool.getPoolGkey()));
        Set<CheKindEnum> kinds = new LinkedHashSet<>();
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            Che che = (Che) o;
            if (che.isAutomatedChe() && che.getCheKindEnum() != null) {
                kinds.add(che.getCheKindEnum());
            }
        }
        return kinds;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _poolGkey;
    }

    public Long getPoolGkey() {
        return _poolGkey;
    }

    protected void setPoolGkey(Long inPoolGkey) {
        _poolGkey = inPoolGkey;
    }

    public Long getPoolPkey() {
        return _poolPkey;
    }

    public void setPoolPkey(Long inPoolPkey) {
        _poolPkey = inPoolPkey;
    }

    public String getPoolName() {
        return _poolName;
    }

    public void setPoolName(String inPoolName) {
        _poolName = inPoolName;
    }

    public Yard getPoolYard() {
        return _poolYard;
    }

    public void setPoolYard(Yard inPoolYard) {
        _poolYard = inPoolYard;
    }
}
