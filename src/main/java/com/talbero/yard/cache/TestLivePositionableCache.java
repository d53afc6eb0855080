/*
 * Extends LivePositionableCache so that its value holders can come from an in-memory map instead
 * of the superclass lookup, and exposes the related-entities graph for inspection. Until
 * setValueHolders is given a map, every lookup falls through to the superclass.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ImmutableList;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.RxMap;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.util.UnitValueObjectDecorator;
import com.talbero.yard.portal.cache.ILivePositionableCacheConfiguration;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;

import rx.Scheduler;

public class TestLivePositionableCache extends LivePositionableCache {

    /**
     * Maps a cached entity key to the holders returned for it; while this is null, lookups use the
     * superclass.
     */
    private Map<Long, List<ValueHolder>> _valueHolders;

    public TestLivePositionableCache(
            final List<ValueHolder> inValueHolders,
            final IYardStore inYardStore,
            final Long inYardGkey,
            final Scheduler inScheduler,
            final ILivePositionableCacheConfiguration inPositionableCacheMetafieldsProvider,
            final Function<ValueObject, UnitValueObjectDecorator> inDecorate,
            final BiFunction<String, ValueHolder, UnitValueObjectDecorator> inDecorateForEntity,
            final ExecutorService inExecutor,
            final Function<String, RxMap> inRxMapProvider,
            final CacheMBeanRegistry inCacheMBeanRegistry
    ) {
        super(
                inValueHolders,
                inPositionableCacheMetafieldsProvider,
                inYardStore,
                inYardGkey,
                inScheduler,
                inDecorate,
                inDecorateForEntity,
                inRxMapProvider,
                inCacheMBeanRegistry
        );
    }

    /**
     * Returns the superclass's graph object itself, so changes made through it reach the cache.
     */
    public SimpleGraph<Tuple<String, Long>, DefaultEdge> getRelatedEntitiesGraph() {
        return _relatedEntitiesGraph;
    }

    @Override
    protected ImmutableList<ValueHolder> getValueHolders(String inEntityName, List<Long> inCachedEntityKeys, DomainQuery inDomainQuery){
        // With a map set, the entity name and query are ignored: keys missing from the map are
        // skipped, and the rest contribute their holders in request order. For keys [1, 2, 1] and
        // a map holding 1 to [a, b], the result is [a, b, a, b].
        if(_valueHolders != null){
            return inCachedEntityKeys.stream().filter(cachedEntityKey -> _valueHolders.containsKey(cachedEntityKey)).flatMap(inLong -> _valueHolders.get(inLong).stream()).collect(ImmutableList.toImmutableList());
        }else{
            return super.getValueHolders(inEntityName, inCachedEntityKeys, inDomainQuery);
        }
    }

    public void setValueHolders(final Map<Long, List<ValueHolder>> inValueHolders) {
        _valueHolders = inValueHolders;
    }
}
