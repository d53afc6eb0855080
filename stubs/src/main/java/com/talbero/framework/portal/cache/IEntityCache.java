/* Stand-in for the platform's com.talbero.framework.portal.cache.IEntityCache, which is not in this tree. */
package com.talbero.framework.portal.cache;

import com.google.common.collect.ImmutableList;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.ValueHolder;
import rx.Observable;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** A live cache of the values of one entity (K the cache key, V the cached value), publishing its changes. */
public interface IEntityCache<K, V> {
    /** Field of a merged cached value holding the values of the update that was merged into it. */
    MetafieldId MOST_RECENT_UPDATE_FOR_CACHED_ENTITY = MetafieldIdFactory.valueOf("mostRecentUpdateForCachedEntity");
    /** Back-pressure buffer sizes for observers of cache changes. */
    long CACHE_UPDATES_SHARED_BACK_PRESSURE_BUFFER_CAPACITY = 100000L;
    long CACHE_UPDATES_DEDICATED_BACK_PRESSURE_BUFFER_CAPACITY = 10000L;

    String getEntityName();

    Date getLastBuiltTime();

    IEntityCacheConfiguration getEntityCacheConfiguration();

    Optional<V> get(K inKey);

    Map<K, V> get(Set<K> inKeys);

    /** Caches the values under inKey; answers the value replaced, if any. */
    Optional<V> put(K inKey, ValueHolder inValueHolder);

    Optional<V> remove(K inKey);

    /** Merges the changed values of an entity (the cached one or a related one) into the cached values. */
    void merge(String inUpdatedEntityName, ValueHolder inUpdatedValues);

    List<K> findKeysOfCachedEntitiesForRelatedEntity(String inRelatedEntityName, Collection<Long> inRelatedEntityGkeys);

    Map<K, V> getCachedEntityMap();

    Observable<V> getEntityCreationObservable();

    Observable<V> getEntityRemovalObservable();

    /** Emits (new, previous) for each changed entry. */
    Observable<Tuple<V, V>> getEntityUpdateObservable();

    void dispose();

    void disposeSubscribers();

    /**
     * The (entity name, key) of every related entity inValueHolder refers to: inRelatedEntityKeyFields maps a related
     * entity name to the fields of inValueHolder holding its key.
     */
    default ImmutableList<Tuple<String, Long>> getRelatedEntityKeys(ValueHolder inValueHolder,
                                                                   Map<String, List<MetafieldId>> inRelatedEntityKeyFields) {
        ImmutableList.Builder<Tuple<String, Long>> keys = ImmutableList.builder();
        if (inRelatedEntityKeyFields == null) {
            return keys.build();
        }
        for (Map.Entry<String, List<MetafieldId>> related : inRelatedEntityKeyFields.entrySet()) {
            for (MetafieldId field : related.getValue()) {
                Object value = inValueHolder.isFieldPresent(field) ? inValueHolder.getFieldValue(field) : null;
                if (value instanceof Number) {
                    keys.add(Tuple.create(related.getKey(), ((Number) value).longValue()));
                }
            }
        }
        return keys.build();
    }
}
