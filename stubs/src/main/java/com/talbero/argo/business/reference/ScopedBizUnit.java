/* Stand-in for the platform's com.talbero.argo.business.reference.ScopedBizUnit, which is not in this tree. */
package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** A business unit (line operator, railroad, trucking company ...) by its id and role. */
public class ScopedBizUnit extends HibernatingEntity {
    private static final MetafieldId BZU_ID = MetafieldIdFactory.valueOf("bzuId");
    private static final MetafieldId BZU_ROLE = MetafieldIdFactory.valueOf("bzuRole");
    private Long _bzuGkey;
    private String _bzuId;
    private String _bzuRole;

    /** The unit inId of role inRole, made when missing (as an instance of inClass). */
    protected static <T extends ScopedBizUnit> T findOrCreate(Class<T> inClass, String inId, String inRole) {
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inClass.getSimpleName())
                .addDqPredicate(PredicateFactory.eq(BZU_ID, inId)).addDqPredicate(PredicateFactory.eq(BZU_ROLE, inRole)));
        if (!found.isEmpty()) {
            return inClass.cast(found.get(0));
        }
        try {
            T bzu = inClass.getDeclaredConstructor().newInstance();
            ScopedBizUnit base = bzu;
            base._bzuId = inId;
            base._bzuRole = inRole;
            HibernateApi.getInstance().save(bzu);
            return bzu;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Serializable getPrimaryKey() {
        return _bzuGkey;
    }

    public Long getBzuGkey() {
        return _bzuGkey;
    }

    protected void setBzuGkey(Long inGkey) {
        _bzuGkey = inGkey;
    }

    public String getBzuId() {
        return _bzuId;
    }

    public String getBzuRole() {
        return _bzuRole;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + _bzuId + "]";
    }
}
