/* Stand-in for the platform's com.talbero.framework.portal.cache.AbstractEntityCache, which is not in this tree. */
package com.talbero.framework.portal.cache;

import com.talbero.framework.health.mbean.CacheMBean;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import org.apache.log4j.Logger;
import rx.Observable;
import rx.Scheduler;
import rx.subscriptions.CompositeSubscription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * A live cache of the value holders of one entity, keyed by gkey. Changes made through put/remove/merge are
 * published on the creation/removal/update observables. Subclasses say how values are fetched from the store.
 */
public abstract class AbstractEntityCache implements IEntityCache<Long, ValueHolder> {
    private static final Logger LOGGER = Logger.getLogger(AbstractEntityCache.class);

    protected final IEntityCacheConfiguration _entityCacheConfiguration;
    protected final Scheduler _scheduler;
    protected final ExecutorService _executor;
    protected final CacheMBeanRegistry _cacheMBeanRegistry;
    protected final RxMap<Long, ValueHolder> _cachedEntityMap;
    /** Subscriptions of the subclass's own observers; unsubscribed on dispose. */
    protected final CompositeSubscription _subscriptions = new CompositeSubscription();
    private final Date _lastBuiltTime = new Date();
    private CacheMBean _mbean;

    protected AbstractEntityCache(List<ValueHolder> inValueHolders, IEntityCacheConfiguration inEntityCacheConfiguration,
                                  Scheduler inScheduler, ExecutorService inExecutor, CacheMBeanRegistry inCacheMBeanRegistry) {
        _entityCacheConfiguration = inEntityCacheConfiguration;
        _scheduler = inScheduler;
        _executor = inExecutor;
        _cacheMBeanRegistry = inCacheMBeanRegistry;
        Map<Long, ValueHolder> initial = new ConcurrentHashMap<>(Math.max(16, inValueHolders.size() * 2));
        for (ValueHolder valueHolder : inValueHolders) {
            Long key = keyOf(valueHolder);
            if (key != null) {
                initial.put(key, valueHolder);
            }
        }
        _cachedEntityMap = new RxMap<Long, ValueHolder>(getClass().getSimpleName(), initial) {
            @Override
            protected void afterPut(Long inKey, ValueHolder inPreviousValue, ValueHolder inNewValue) {
                super.afterPut(inKey, inPreviousValue, inNewValue);
                if (_mbean != null) {
                    _mbean.incrementObjectCountAndEqueueCount();
                }
            }

            @Override
            protected void afterRemove(Object inKey, ValueHolder inRemovedValue) {
                super.afterRemove(inKey, inRemovedValue);
                if (_mbean != null) {
                    _mbean.decrementObjectCountAndIncrementEqueueCount();
                }
            }
        };
    }

    /** Registers this cache's health bean, starting at inObjectCount objects. */
    protected void registerMbean(Long inFacilityGkey, Long inYardGkey, long inObjectCount) {
        if (_cacheMBeanRegistry == null) {
            return;
        }
        _mbean = _cacheMBeanRegistry.registerCache(inFacilityGkey, inYardGkey, getEntityName(), attribute -> {
            if ("objectCount".equals(attribute)) {
                return (long) _cachedEntityMap.size();
            }
            if ("estimatedCacheSizeInBytes".equals(attribute)) {
                return _cachedEntityMap.size() * getEstimateObjectSize();
            }
            return null;
        });
        _mbean.setObjectCount(inObjectCount);
    }

    /** Estimated bytes per cached value: 32 bytes for each cached field of the entity. */
    public long getEstimateObjectSize() {
        return Math.max(1, _entityCacheConfiguration.getCompleteFieldList(getEntityName()).size()) * 32L;
    }

    /** Values of the entities of inEntityName with the given keys, fresh from the store. */
    protected abstract List<ValueHolder> getValueHolders(String inEntityName, List<Long> inCachedEntityKeys);

    /** Values of the entities of inCachedEntityName whose inForeignKeyField is inForeignKeyValue, fresh from the store. */
    protected abstract List<ValueHolder> getValueHoldersForRelatedEntity(String inCachedEntityName, MetafieldId inForeignKeyField,
                                                                         Long inForeignKeyValue);

    /** Whether an update of a related entity adds entries to this cache (they are then fetched). */
    protected abstract boolean hasUpdateCausedAdditionOfCacheEntries(String inCachedEntityName, String inUpdatedEntityName,
                                                                     ValueHolder inUpdatedValues);

    @Override
    public Date getLastBuiltTime() {
        return (Date) _lastBuiltTime.clone();
    }

    @Override
    public IEntityCacheConfiguration getEntityCacheConfiguration() {
        return _entityCacheConfiguration;
    }

    @Override
    public Optional<ValueHolder> get(Long inKey) {
        return Optional.ofNullable(_cachedEntityMap.get(inKey));
    }

    @Override
    public Map<Long, ValueHolder> get(Set<Long> inKeys) {
        Map<Long, ValueHolder> found = new LinkedHashMap<>();
        for (Long key : inKeys) {
            ValueHolder value = _cachedEntityMap.get(key);
            if (value != null) {
                found.put(key, value);
            }
        }
        return found;
    }

    @Override
    public Optional<ValueHolder> put(Long inKey, ValueHolder inValueHolder) {
        return Optional.ofNullable(_cachedEntityMap.put(inKey, inValueHolder));
    }

    @Override
    public Optional<ValueHolder> remove(Long inKey) {
        return Optional.ofNullable(_cachedEntityMap.remove(inKey));
    }

    /**
     * A change of the cached entity is merged into its cached values (an entity not yet cached is fetched); a change
     * of a related entity refreshes the cached entries referring to it from the store.
     */
    @Override
    public void merge(String inUpdatedEntityName, ValueHolder inUpdatedValues) {
        Serializable updatedKey = inUpdatedValues.getEntityPrimaryKey();
        if (!(updatedKey instanceof Number)) {
            LOGGER.warn("merge: no key in update of " + inUpdatedEntityName);
            return;
        }
        Long key = ((Number) updatedKey).longValue();
        if (getEntityName().equals(inUpdatedEntityName)) {
            ValueHolder cached = _cachedEntityMap.get(key);
            if (cached == null) {
                refresh(Collections.singletonList(key));
                return;
            }
            ValueObject merged = new ValueObject(getEntityName(), cached);
            for (MetafieldId field : inUpdatedValues.getFields()) {
                if (merged.isFieldPresent(field)) {
                    merged.setFieldValue(field, inUpdatedValues.getFieldValue(field));
                }
            }
            merged.setFieldValue(MOST_RECENT_UPDATE_FOR_CACHED_ENTITY, inUpdatedValues);
            _cachedEntityMap.put(key, merged);
            return;
        }
        List<Long> keys = findKeysOfCachedEntitiesForRelatedEntity(inUpdatedEntityName, Collections.singletonList(key));
        if (!keys.isEmpty()) {
            refresh(keys);
        }
        if (hasUpdateCausedAdditionOfCacheEntries(getEntityName(), inUpdatedEntityName, inUpdatedValues)) {
            List<MetafieldId> foreignKeys = relatedKeyFields(inUpdatedEntityName);
            for (MetafieldId foreignKey : foreignKeys) {
                for (ValueHolder added : getValueHoldersForRelatedEntity(getEntityName(), foreignKey, key)) {
                    Long addedKey = keyOf(added);
                    if (addedKey != null && !_cachedEntityMap.containsKey(addedKey)) {
                        _cachedEntityMap.put(addedKey, added);
                    }
                }
            }
        }
    }

    /** Re-reads the given entries from the store; those no longer found are removed. */
    protected void refresh(List<Long> inKeys) {
        Set<Long> missing = new HashSet<>(inKeys);
        for (ValueHolder fresh : getValueHolders(getEntityName(), inKeys)) {
            Long key = keyOf(fresh);
            if (key != null) {
                missing.remove(key);
                _cachedEntityMap.put(key, fresh);
            }
        }
        for (Long key : missing) {
            _cachedEntityMap.remove(key);
        }
    }

    @Override
    public List<Long> findKeysOfCachedEntitiesForRelatedEntity(String inRelatedEntityName, Collection<Long> inRelatedEntityGkeys) {
        List<MetafieldId> fields = relatedKeyFields(inRelatedEntityName);
        List<Long> keys = new ArrayList<>();
        if (fields.isEmpty()) {
            return keys;
        }
        for (Map.Entry<Long, ValueHolder> entry : _cachedEntityMap.entrySet()) {
            for (MetafieldId field : fields) {
                Object value = entry.getValue().isFieldPresent(field) ? entry.getValue().getFieldValue(field) : null;
                if (value instanceof Number && inRelatedEntityGkeys.contains(((Number) value).longValue())) {
                    keys.add(entry.getKey());
                    break;
                }
            }
        }
        return keys;
    }

    private List<MetafieldId> relatedKeyFields(String inRelatedEntityName) {
        Map<String, List<MetafieldId>> related = _entityCacheConfiguration == null ? null
                : _entityCacheConfiguration.getRelatedEntityNameKeyFieldMap(getEntityName());
        List<MetafieldId> fields = related == null ? null : related.get(inRelatedEntityName);
        return fields == null ? Collections.emptyList() : fields;
    }

    private static Long keyOf(ValueHolder inValueHolder) {
        Serializable key = inValueHolder.getEntityPrimaryKey();
        return key instanceof Number ? ((Number) key).longValue() : null;
    }

    @Override
    public Map<Long, ValueHolder> getCachedEntityMap() {
        return _cachedEntityMap;
    }

    @Override
    public Observable<ValueHolder> getEntityCreationObservable() {
        return _cachedEntityMap.getPutObservable();
    }

    @Override
    public Observable<ValueHolder> getEntityRemovalObservable() {
        return _cachedEntityMap.getRemoveObservable();
    }

    @Override
    public Observable<Tuple<ValueHolder, ValueHolder>> getEntityUpdateObservable() {
        return _cachedEntityMap.getUpdateObservable();
    }

    @Override
    public void disposeSubscribers() {
        _cachedEntityMap.disposeSubscribers();
    }

    @Override
    public void dispose() {
        _subscriptions.unsubscribe();
        _cachedEntityMap.dispose();
        if (_mbean != null) {
            _mbean.clearObjectCountAndEqueueCount();
            _mbean.clearAttributeCallback();
        }
    }
}
