/* Stand-in for the platform's com.talbero.argo.business.model.ArgoLockProvider, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LockTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.io.Serializable;
import java.util.List;

/**
 * Application locks: one lock row (ArgoLock) per lock type, qualifier (e.g. a transfer zone name) and yard of the
 * thread's scope. Taking a lock makes sure its row exists; the in-memory store runs transactions one after the other
 * on the rows, so no row lock is held beyond that.
 */
public class ArgoLockProvider {
    private static final PropertyKey LOCK_TYPE_REQUIRED = PropertyKeyFactory.keyWithFormat("ARGO_LOCK_TYPE_REQUIRED",
            "No lock type given for lock {0}");
    private static final MetafieldId LOCK_TYPE = MetafieldIdFactory.valueOf("lockType");

    private ArgoLockProvider() {
    }

    /** Creates the lock inQualifier of type inType in the thread's yard (if it does not exist yet). */
    public static ArgoLock createLock(ArgoLockType inType, String inQualifier) throws BizViolation {
        if (inType == null) {
            throw BizViolation.create(LOCK_TYPE_REQUIRED, null, inQualifier);
        }
        Serializable yardKey = ContextHelper.getThreadYardKey();
        DomainQuery dq = QueryUtils.createDomainQuery("ArgoLock")
                .addDqPredicate(PredicateFactory.eq(LOCK_TYPE, inType.getPrimaryKey()))
                .addDqPredicate(PredicateFactory.eq(ArgoField.LOCK_QUALIFIER, inQualifier));
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (Object o : found) {
            ArgoLock lock = (ArgoLock) o;
            if (yardKey == null ? lock._lockYard == null : yardKey.equals(lock._lockYard)) {
                return lock;
            }
        }
        ArgoLock lock = new ArgoLock();
        lock._lockType = inType;
        lock._lockQualifier = inQualifier;
        lock._lockYard = yardKey;
        HibernateApi.getInstance().save(lock);
        return lock;
    }

    /** Takes the lock inQualifier of type inType (made first when missing). */
    public static void setLock(ArgoLockType inType, String inQualifier) throws BizViolation {
        createLock(inType, inQualifier);
    }

    public static void setLock(LockTypeEnum inType, String inQualifier) throws BizViolation {
        setLock(ArgoLockType.findOrCreateArgoLockType(inType), inQualifier);
    }

    /** A lock row. */
    public static class ArgoLock extends HibernatingEntity {
        private Long _lockGkey;
        private ArgoLockType _lockType;
        private String _lockQualifier;
        private Serializable _lockYard;

        @Override
        public Serializable getPrimaryKey() {
            return _lockGkey;
        }

        public Long getLockGkey() {
            return _lockGkey;
        }

        protected void setLockGkey(Long inGkey) {
            _lockGkey = inGkey;
        }

        public ArgoLockType getLockType() {
            return _lockType;
        }

        public String getLockQualifier() {
            return _lockQualifier;
        }

        public Serializable getLockYard() {
            return _lockYard;
        }
    }
}
