/*
 * Base for yard-scoped entity caches: the constructor passes the loaded value holders and
 * infrastructure to AbstractEntityCache, unpacks the yard/facility key pair and registers a
 * monitoring bean. The two fetch helpers then load values through the cache configuration, always
 * with ArgoScope.YARD and this cache's yard gkey, so every fetch is bounded to this cache's yard.
 */
package com.talbero.yard.cache;

import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.AbstractEntityCache;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.util.ValueHolder;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import rx.Scheduler;

public abstract class AbstractYardObjectCache extends AbstractEntityCache {

    /**
     * Yard key taken from the first element of the constructor tuple; both fetch helpers pass it
     * as the scope key.
     */
    protected final Long _yardGkey;
    /**
     * Facility key taken from the tuple's second element, so callers must order the pair as (yard,
     * facility).
     */
    protected final Long _facilityGkey;
    protected IYardStore _yardStore;

    private static final Logger LOGGER = Logger.getLogger(AbstractYardObjectCache.class);

    public AbstractYardObjectCache(@NotNull final List<ValueHolder> inValueHolders,
                                   @NotNull final IEntityCacheConfiguration inEntityCacheConfiguration,
                                   @NotNull final Scheduler inScheduler,
                                   @NotNull final ExecutorService inExecutor,
                                   @NotNull final Tuple<Long,Long> inYardFacilityKeysTuple,
                                   @NotNull final IYardStore inYardStore,
                                   @NotNull final CacheMBeanRegistry inCacheMBeanRegistry) {

        super(inValueHolders, inEntityCacheConfiguration, inScheduler, inExecutor, inCacheMBeanRegistry);

        _yardGkey = inYardFacilityKeysTuple.getFirst();
        _facilityGkey = inYardFacilityKeysTuple.getSecond();
        _yardStore = inYardStore;

        // Registration gets the facility key, the yard key and the initial entry count, so 120
        // value holders register as 120L. Any exception is logged as a warning and swallowed, so a
        // registration failure does not stop the cache from being built.
        try {
            super.registerMbean(_facilityGkey, _yardGkey, (long) inValueHolders.size());
        } catch (Exception inE) {
            LOGGER.warn("Cannot register mbean", inE);
        }
    }

    /**
     * Returns the facility gkey associated with this cache instance.
     *
     * @return facility gkey
     */
    protected Long getFacilityGkey() {
        return _facilityGkey;
    }

    @NotNull
    protected List<ValueHolder> getValueHolders(@NotNull final String inEntityName,
                                                @NotNull final List<Long> inCachedEntityKeys) {

        // Looks up the given keys of the named entity through the configuration, limited to this
        // cache's yard scope.
        return _entityCacheConfiguration.fetchValues(inEntityName, inCachedEntityKeys, ArgoScope.YARD, _yardGkey);
    }

    @NotNull
    protected List<ValueHolder> getValueHoldersForRelatedEntity(@NotNull final String inCachedEntityName,
                                                                @NotNull final MetafieldId inForeignKeyMetafieldId,
                                                                @NotNull final Long inForeignKeyValue) {

        // Passes the foreign-key field and value together with the yard scope, so related-entity
        // lookups are bounded to this yard in the same way as key lookups.
        return _entityCacheConfiguration.fetchValuesForRelatedEntity(
                inCachedEntityName, inForeignKeyMetafieldId, inForeignKeyValue, ArgoScope.YARD, _yardGkey);
    }

    /**
     * Tells whether an update to an entry would lead to addition of new cache entries.
     * Yard object caches always answer false.
     */
    protected boolean hasUpdateCausedAdditionOfCacheEntries(@NotNull final String inCachedEntityName,
                                                            @NotNull final String inUpdatedEntityName,
                                                            @NotNull final ValueHolder inUpdatedValues) {
        return false;
    }
}
