/* Stand-in for the platform's com.talbero.argo.business.reference.SpecialStow, which is not in this tree. */
package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** A special stowage instruction, by its id. */
public class SpecialStow extends HibernatingEntity {
    private static final MetafieldId ID_FIELD = MetafieldIdFactory.valueOf("stwId");
    private Long _stwGkey;
    private String _stwId;

    public static SpecialStow findOrCreateSpecialStow(String inId) {
        SpecialStow found = (SpecialStow) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("SpecialStow").addDqPredicate(PredicateFactory.eq(ID_FIELD, inId)));
        if (found == null) {
            found = new SpecialStow();
            found._stwId = inId;
            HibernateApi.getInstance().save(found);
        }
        return found;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _stwGkey;
    }

    public Long getStwGkey() {
        return _stwGkey;
    }

    protected void setStwGkey(Long inGkey) {
        _stwGkey = inGkey;
    }

    public String getStwId() {
        return _stwId;
    }

    @Override
    public String toString() {
        return "SpecialStow[" + _stwId + "]";
    }
}
