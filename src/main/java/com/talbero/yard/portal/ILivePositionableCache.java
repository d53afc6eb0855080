/*
 * An entity cache of LivePositionable entries keyed by a position type and a Long. It answers
 * inventory questions for store bins, either as a flat set or grouped by YardSlot for a TimeFrame,
 * and keeps a block index map in step with yard model changes. It also exposes value maps for unit
 * visits and work instructions, field lookups, and rx Observables for entity updates, removals and
 * spatial puts and removals, delivered on the given Scheduler.
 */
package com.talbero.yard.portal;

import com.google.common.collect.ImmutableCollection;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreBin;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Scheduler;

public interface ILivePositionableCache extends IEntityCache<Tuple<IPositionable.PositionType, Long>, LivePositionable> {

	Set<IPositionable> get(IStoreBin bin);

	/**
	 * The NonSpecific variants take a yard store bin wrapper instead of a plain IStoreBin.
	 */
	Set<IPositionable> getNonSpecific(IYardStoreBin<? extends IStoreBin> bin);

	Map<YardSlot, Collection<IPositionable>> get(IStoreBin bin, TimeFrame tf);

	Set<IPositionable> getNonSpecific(@NotNull IYardStoreBin<? extends IStoreBin> bin, @NotNull TimeFrame timeFrame);

	/**
	 * Callers should pass newly added blocks here and dropped ones to
	 * removeBlocksFromBlockIndexMap, so block lookups match the current yard model.
	 */
	void addNewBlocksToBlockIndexMap(@NotNull List<YardStoreBlock> yardModelRefresh);
	void removeBlocksFromBlockIndexMap(@NotNull List<YardStoreBlock> yardModelRefresh);

	Scheduler getScheduler();

	void merge(@NotNull String keyString, @NotNull ValueHolder newValue);

	Map<Serializable/*Unit, carrier, rev GKey*/, ValueHolder> getUfvMap();

	Map<Serializable/*Work Instruction GKey*/, ValueHolder> getWiMap();

	/**
	 * Matches cached values of one position type whose given field holds the gkey.
	 */
	ImmutableCollection<ValueHolder> findByField(@NotNull IPositionable.PositionType posnType, @NotNull MetafieldId field, @NotNull Long gkey);

	List<Long> findWiGkeysForUfvGkeys(@NotNull Collection<Long> inUfvGkeys);

	@Override
	Observable<Tuple<LivePositionable, LivePositionable>> getEntityUpdateObservable();

	Observable<LivePositionable> getLivePositionableSpatialPutObservable();

	@Override
	Observable<LivePositionable> getEntityRemovalObservable();

	Observable<LivePositionable> getLivePositionableSpatialRemovalObservable();

	Optional<LivePositionable> getNextWiPositionable(@NotNull LivePositionable positionable);

	Optional<LivePositionable> getPreviousWiPositionable(@NotNull LivePositionable positionable);

	@NotNull
	List<LivePositionable> getWiPositionableChain(@NotNull LivePositionable lastInChainPositionable);
}
