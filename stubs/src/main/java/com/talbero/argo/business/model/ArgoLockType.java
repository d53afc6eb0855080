/* Stand-in for the platform's com.talbero.argo.business.model.ArgoLockType, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LockTypeEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** A kind of application lock (e.g. TZ_DECKING: deciding the moves of one transfer zone), by id. */
public class ArgoLockType extends HibernatingEntity implements IObsoleteable {
    private Long _locktypeGkey;
    private String _locktypeId;
    private LifeCycleStateEnum _locktypeLifeCycleState = LifeCycleStateEnum.ACTIVE;

    /** The lock type of inType, made (active) when missing. */
    public static ArgoLockType findOrCreateArgoLockType(LockTypeEnum inType) {
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(
                QueryUtils.createDomainQuery("ArgoLockType").addDqPredicate(PredicateFactory.eq(ArgoField.LOCKTYPE_ID, inType.getId())));
        if (!found.isEmpty()) {
            return (ArgoLockType) found.get(0);
        }
        ArgoLockType type = new ArgoLockType();
        type._locktypeId = inType.getId();
        HibernateApi.getInstance().save(type);
        return type;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _locktypeGkey;
    }

    public Long getLocktypeGkey() {
        return _locktypeGkey;
    }

    protected void setLocktypeGkey(Long inGkey) {
        _locktypeGkey = inGkey;
    }

    public String getLocktypeId() {
        return _locktypeId;
    }

    @Override
    public LifeCycleStateEnum getLifeCycleState() {
        return _locktypeLifeCycleState;
    }

    public void setLifeCycleState(LifeCycleStateEnum inState) {
        _locktypeLifeCycleState = inState;
    }

    @Override
    public String toString() {
        return "ArgoLockType[" + _locktypeId + "]";
    }
}
