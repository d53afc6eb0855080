/* Stand-in for the platform's com.talbero.argo.business.reference.RoutingPoint, which is not in this tree. */
package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** A routing point (port or place) by its id, with its UN location code. */
public class RoutingPoint extends HibernatingEntity {
    private static final MetafieldId POINT_ID = MetafieldIdFactory.valueOf("pointId");
    private Long _pointGkey;
    private String _pointId;
    private String _pointUnLoc;

    public static RoutingPoint findOrCreateRoutingPoint(String inId, String inUnLoc) {
        RoutingPoint rp = (RoutingPoint) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("RoutingPoint").addDqPredicate(PredicateFactory.eq(POINT_ID, inId)));
        if (rp == null) {
            rp = new RoutingPoint();
            rp._pointId = inId;
            rp._pointUnLoc = inUnLoc;
            HibernateApi.getInstance().save(rp);
        }
        return rp;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _pointGkey;
    }

    public Long getPointGkey() {
        return _pointGkey;
    }

    protected void setPointGkey(Long inGkey) {
        _pointGkey = inGkey;
    }

    public String getPointId() {
        return _pointId;
    }

    public String getPointUnLoc() {
        return _pointUnLoc;
    }
}
