/* Stand-in for the platform's com.talbero.xpscache.util.XpsPkeyGenerator, which is not in this tree. */
package com.talbero.xpscache.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;

import java.io.Serializable;

/**
 * Hands out XPS primary keys: one more than the highest key stored for the entity in the yard.
 */
public class XpsPkeyGenerator {

    private XpsPkeyGenerator() {
    }

    public static long generate(int inXpsTableId, String inEntityName, MetafieldId inPkeyField, MetafieldId inYardField,
                                Serializable inYardKey) {
        long max = 0;
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inEntityName))) {
            HibernatingEntity entity = (HibernatingEntity) each;
            Object yard = entity.getFieldValue(inYardField);
            Object yardKey = yard instanceof HibernatingEntity ? ((HibernatingEntity) yard).getPrimaryKey() : yard;
            Object pkey = entity.getFieldValue(inPkeyField);
            if (inYardKey != null && inYardKey.equals(yardKey) && pkey instanceof Number) {
                max = Math.max(max, ((Number) pkey).longValue());
            }
        }
        return max + 1;
    }
}
