/* Stand-in for the platform's com.talbero.argo.business.reference.Group, which is not in this tree. */
package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** A group of units that are planned and handled together, by its id. */
public class Group extends HibernatingEntity {
    private static final MetafieldId ID_FIELD = MetafieldIdFactory.valueOf("grpId");
    private Long _grpGkey;
    private String _grpId;

    public static Group findOrCreateGroup(String inId) {
        Group found = (Group) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("Group").addDqPredicate(PredicateFactory.eq(ID_FIELD, inId)));
        if (found == null) {
            found = new Group();
            found._grpId = inId;
            HibernateApi.getInstance().save(found);
        }
        return found;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _grpGkey;
    }

    public Long getGrpGkey() {
        return _grpGkey;
    }

    protected void setGrpGkey(Long inGkey) {
        _grpGkey = inGkey;
    }

    public String getGrpId() {
        return _grpId;
    }

    @Override
    public String toString() {
        return "Group[" + _grpId + "]";
    }
}
