/* Stand-in for the platform's com.talbero.argo.portal.cache.AbstractFacilityObjectCache, which is not in this tree. */
package com.talbero.argo.portal.cache;

import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.cache.AbstractEntityCache;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.util.ValueHolder;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;
import rx.Scheduler;

/** A cache of entities of one facility: values are fetched within the facility's scope. */
public abstract class AbstractFacilityObjectCache extends AbstractEntityCache {
    private static final Logger LOGGER = Logger.getLogger(AbstractFacilityObjectCache.class);
    /** Scope level of a facility in the scope coordinates. */
    private static final Long FACILITY_SCOPE_LEVEL = 3L;
    private static final long BYTES_PER_FIELD = 32L;

    protected final Long _facilityGkey;

    public AbstractFacilityObjectCache(List<ValueHolder> inValueHolders, IEntityCacheConfiguration inEntityCacheConfiguration,
                                       Scheduler inScheduler, ExecutorService inExecutor, Long inFacilityGkey,
                                       CacheMBeanRegistry inCacheMBeanRegistry) {
        super(inValueHolders, inEntityCacheConfiguration, inScheduler, inExecutor, inCacheMBeanRegistry);
        _facilityGkey = inFacilityGkey;
        try {
            registerMbean(_facilityGkey, null, inValueHolders.size());
        } catch (Exception e) {
            LOGGER.warn("Cannot register mbean", e);
        }
    }

    protected Long getFacilityGkey() {
        return _facilityGkey;
    }

    /** Estimated from the number of cached fields of the entity. */
    @Override
    public long getEstimateObjectSize() {
        return Math.max(1, _entityCacheConfiguration.getCompleteFieldList(getEntityName()).size()) * BYTES_PER_FIELD;
    }

    @Override
    protected List<ValueHolder> getValueHolders(String inEntityName, List<Long> inCachedEntityKeys) {
        return _entityCacheConfiguration.fetchValues(inEntityName, inCachedEntityKeys, FACILITY_SCOPE_LEVEL, _facilityGkey);
    }

    @Override
    protected List<ValueHolder> getValueHoldersForRelatedEntity(String inCachedEntityName, MetafieldId inForeignKeyField, Long inForeignKeyValue) {
        return _entityCacheConfiguration.fetchValuesForRelatedEntity(inCachedEntityName, inForeignKeyField, inForeignKeyValue,
                FACILITY_SCOPE_LEVEL, _facilityGkey);
    }

    /** Facility object caches do not grow from updates of related entities. */
    @Override
    protected boolean hasUpdateCausedAdditionOfCacheEntries(String inCachedEntityName, String inUpdatedEntityName, ValueHolder inUpdatedValues) {
        return false;
    }
}
