/* Stand-in for the platform's com.talbero.spatial.business.model.HibernatingObjRef, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.persistence.HibernateApi;

import java.io.Serializable;

/** Reference to a stored entity by its class and gkey. */
public class HibernatingObjRef implements Serializable {

    private final Class<?> _entityClass;
    private final Serializable _objGkey;

    public HibernatingObjRef(Class<?> inEntityClass, Serializable inObjGkey) {
        _entityClass = inEntityClass;
        _objGkey = inObjGkey;
    }

    public Class<?> getEntityClass() {
        return _entityClass;
    }

    public Serializable getObjGkey() {
        return _objGkey;
    }

    /** The referenced entity from the store, or null when it is gone. */
    public Object resolve() {
        return _objGkey == null ? null : HibernateApi.getInstance().get(_entityClass, _objGkey);
    }

    @Override
    public boolean equals(Object inOther) {
        if (!(inOther instanceof HibernatingObjRef)) {
            return false;
        }
        HibernatingObjRef other = (HibernatingObjRef) inOther;
        return _entityClass.equals(other._entityClass) && (_objGkey == null ? other._objGkey == null : _objGkey.equals(other._objGkey));
    }

    @Override
    public int hashCode() {
        return _entityClass.hashCode() * 31 + (_objGkey == null ? 0 : _objGkey.hashCode());
    }

    @Override
    public String toString() {
        return _entityClass.getSimpleName() + ":" + _objGkey;
    }
}
