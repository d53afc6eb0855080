/* Stand-in for the platform's com.talbero.xpscache.business.model.XpsCachedObject, which is not in this tree. */
package com.talbero.xpscache.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.xpscache.XpscacheConfig;
import com.talbero.xpscache.business.atoms.XpsCachedObjectActionEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A change of an XPS object (of an XPS table, keyed by its XPS key and its N4 gkey) recorded in the database
 * cache of a yard.
 */
public class XpsCachedObject extends HibernatingEntity {

    private Long _xpsobjGkey;
    private Long _xpsobjYardGkey;
    private String _xpsobjXpsTableName;
    private Integer _xpsobjXpsTableId;
    private Long _xpsobjN4Gkey;
    private Long _xpsobjXpsPkey;
    private byte[] _xpsobjObjectData;
    private XpsCachedObjectActionEnum _xpsobjAction;
    private Date _xpsobjCreated = new Date();
    private Date _xpsobjChanged = new Date();

    public XpsCachedObject() {
    }

    /** Whether the database cache is on or shadowing (setting XpscacheConfig.DBCACHE_LEVEL). */
    public static boolean isDbCacheOnOrShadowing() {
        String level = XpscacheConfig.DBCACHE_LEVEL.getValue(ContextHelper.getThreadUserContext());
        return "ON".equalsIgnoreCase(level) || "SHADOW".equalsIgnoreCase(level);
    }

    /** The cached object of the yard and table with that N4 gkey, or null. */
    public static XpsCachedObject findByN4Gkey(Long inYardGkey, Integer inXpsTableId, Long inN4Gkey) {
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("XpsCachedObject"))) {
            XpsCachedObject object = (XpsCachedObject) each;
            if (Objects.equals(object._xpsobjYardGkey, inYardGkey) && Objects.equals(object._xpsobjXpsTableId, inXpsTableId)
                    && Objects.equals(object._xpsobjN4Gkey, inN4Gkey)) {
                return object;
            }
        }
        return null;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _xpsobjGkey;
    }

    public Long getXpsobjGkey() {
        return _xpsobjGkey;
    }

    protected void setXpsobjGkey(Long inValue) {
        _xpsobjGkey = inValue;
    }

    public Long getXpsobjYardGkey() {
        return _xpsobjYardGkey;
    }

    public void setXpsobjYardGkey(Long inValue) {
        _xpsobjYardGkey = inValue;
        touch();
    }

    public String getXpsobjXpsTableName() {
        return _xpsobjXpsTableName;
    }

    public void setXpsobjXpsTableName(String inValue) {
        _xpsobjXpsTableName = inValue;
        touch();
    }

    public Integer getXpsobjXpsTableId() {
        return _xpsobjXpsTableId;
    }

    public void setXpsobjXpsTableId(Integer inValue) {
        _xpsobjXpsTableId = inValue;
        touch();
    }

    public Long getXpsobjN4Gkey() {
        return _xpsobjN4Gkey;
    }

    public void setXpsobjN4Gkey(Long inValue) {
        _xpsobjN4Gkey = inValue;
        touch();
    }

    public Long getXpsobjXpsPkey() {
        return _xpsobjXpsPkey;
    }

    public void setXpsobjXpsPkey(Long inValue) {
        _xpsobjXpsPkey = inValue;
        touch();
    }

    public byte[] getXpsobjObjectData() {
        return _xpsobjObjectData;
    }

    public void setXpsobjObjectData(byte[] inValue) {
        _xpsobjObjectData = inValue;
        touch();
    }

    public XpsCachedObjectActionEnum getXpsobjAction() {
        return _xpsobjAction;
    }

    public void setXpsobjAction(XpsCachedObjectActionEnum inValue) {
        _xpsobjAction = inValue;
        touch();
    }

    public Date getXpsobjCreated() {
        return _xpsobjCreated;
    }

    public Date getXpsobjChanged() {
        return _xpsobjChanged;
    }

    private void touch() {
        _xpsobjChanged = new Date();
    }
}
