/* Stand-in for the platform's com.talbero.argo.portal.cache.IClusteredCacheEntityMetaDataSupplier implementation, which is not in this tree. */
package com.talbero.argo.portal.cache;

import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.web.FrameworkGuiMetafield;

import java.util.ArrayList;
import java.util.List;

/**
 * One value holder per live data cache that the yard cache providers (beans "yardCacheProvider",
 * "yardCustomCacheProvider") hold for the given yards: the cached entity, the scope names (operator, complex, facility, yard)
 * and the number of cached objects.
 */
public class ClusteredCacheEntityMetaDataSupplier implements IClusteredCacheEntityMetaDataSupplier {

    @Override
    public List<ValueHolder> getNodeLiveDataCacheEntityMetaData(List<Long> inYardGkeys) {
        List<ValueHolder> metaData = new ArrayList<>();
        for (String beanId : new String[]{"yardCacheProvider", "yardCustomCacheProvider"}) {
            IYardBasedCacheProvider provider = (IYardBasedCacheProvider) PortalApplicationContext.getBean(beanId);
            for (Long yardGkey : inYardGkeys) {
                Yard yard = Yard.loadByGkey(yardGkey);
                Facility facility = yard == null ? null : yard.getYrdFacility();
                for (IEntityCache cache : provider.getAllCachesForTheYard(yardGkey, false)) {
                    ValueObject vo = new ValueObject("LiveDataCache");
                    vo.setFieldValue(FrameworkGuiMetafield.CACHE_ENTITY_NAME, cache.getEntityName());
                    vo.setFieldValue(FrameworkGuiMetafield.CACHE_SCOPE_LEVEL_ONE_NAME, facility == null || facility.getFcyComplex() == null
                            || facility.getFcyComplex().getCpxOperator() == null ? null : facility.getFcyComplex().getCpxOperator().getOprId());
                    vo.setFieldValue(FrameworkGuiMetafield.CACHE_SCOPE_LEVEL_TWO_NAME,
                            facility == null || facility.getFcyComplex() == null ? null : facility.getFcyComplex().getCpxId());
                    vo.setFieldValue(FrameworkGuiMetafield.CACHE_SCOPE_LEVEL_THREE_NAME, facility == null ? null : facility.getFcyId());
                    vo.setFieldValue(FrameworkGuiMetafield.CACHE_SCOPE_LEVEL_FOUR_NAME, yard == null ? null : yard.getYrdId());
                    vo.setFieldValue(FrameworkGuiMetafield.CACHE_OBJECT_COUNT, (long) cache.getCachedEntityMap().size());
                    metaData.add(vo);
                }
            }
        }
        return metaData;
    }
}
