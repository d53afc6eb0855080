/*
 * Wraps a BlockInventoryMap so that puts and removals addressed by block, row, column, tier and
 * time frames are written to the underlying map first and then announced to subscribed listeners.
 * Listeners are indexed by the store bin they watch. On each change, getIndexedListeners collects
 * the listeners on the row's ancestor bins, the row, the column and the tier, and keeps only those
 * whose time frame is in the given set. A put also fires removal listeners for every TimeFrame
 * missing from the put's set. The block, row, column and tier arguments are cast to concrete yard
 * types before they reach the delegate, so any other runtime type throws ClassCastException.
 */
package com.talbero.yard.cache;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ForwardingMap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.portal.yardbinstore.response.YardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.YardStoreStack;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObservableBlockInventoryMap<B, L, R extends IStoreBin, C extends IStoreBin, V, T extends IStoreBin, M, F extends Set<M>, G, P> extends ForwardingMap<B, L> {

	private final BlockInventoryMap _delegate;
	/**
	 * Keyed by each listener's getStoreBin(). Because HashMultimap holds a given (bin, listener)
	 * pair once, subscribing the same listener twice for the same bin has no further effect.
	 */
	private final Multimap<IStoreBin, IYardInventoryPutListener<B, R, C, T, M, F, G, P>> _putListeners;
	private final Multimap<IStoreBin, IYardInventoryRemovalListener<B, R, C, T, M, F, G, P>> _removalListeners;

	/**
	 * Private, so instances come only from wrap.
	 */
	private ObservableBlockInventoryMap(BlockInventoryMap inDelegate) {
		_putListeners = HashMultimap.create();
		_removalListeners = HashMultimap.create();
		_delegate = inDelegate;
	}

	@Override
	protected Map<B, L> delegate() {
		// The double cast through a raw Map is unchecked. Inherited ForwardingMap methods such as
		// put(K, V) and remove(Object) go straight to this delegate and notify no listeners; only
		// the typed overloads below do.
		return (Map<B, L>) (Map) _delegate;
	}


	/**
	 * Package-private factory; the raw constructor call makes every type parameter an unchecked
	 * choice of the caller.
	 */
	@NotNull
	static <B, L, R extends IStoreBin, C extends IStoreBin, V, T extends IStoreBin, M, F extends Set<M>, G, P> ObservableBlockInventoryMap<B, L, R, C, V, T, M, F, G, P> wrap(@NotNull BlockInventoryMap inMap) {
		return new ObservableBlockInventoryMap(inMap);
	}

	/**
	 * Looks up the entries held at one slot for a single time frame; each key is cast to its
	 * concrete yard type before the delegate lookup.
	 */
	@Nullable
	public Map<G, P> get(@NotNull B inBlockKey, @NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier, M inTimeFrame) {
		return (Map<G, P>) (Map) _delegate.get((YardStoreBlock) inBlockKey, (YardStoreSection) inRowKey, (YardStoreStack) inColumnKey, (YardSlot) inTier, (TimeFrame) inTimeFrame);
	}


	/**
	 * Writes the entry for every time frame in inTimeFrames and then notifies listeners. The
	 * delegate's return value is discarded, and the caller gets inP back.
	 */
	@Nullable
	public P put(@NotNull B inBlockKey, @NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier, F inTimeFrames, @NotNull G inGkey, @NotNull P inP) {
		_delegate.put((YardStoreBlock) inBlockKey, (IYardStoreSection) inRowKey, (IYardStoreStack) inColumnKey, (YardSlot) inTier, (Set<TimeFrame>) inTimeFrames, (Serializable) inGkey, (IPositionable) inP);
		P put = inP;
		// Notification runs after the delegate write, so listeners that read the map already see
		// the new entry.
		notifyPut(inBlockKey, inRowKey, inColumnKey, inTier, inTimeFrames, inGkey, inP);
		return put;

	}

	private void notifyPut(@NotNull B inBlockKey, @NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier, @NotNull F inTimeFrames, @NotNull G inGkey, @NotNull P inP) {

		for (IYardInventoryPutListener<B, R, C, T, M, F, G, P> listener : getIndexedListeners(_putListeners, inRowKey, inColumnKey, inTier, inTimeFrames)) {
			listener.elementPut(inBlockKey, inRowKey, inColumnKey, inTier, inTimeFrames, inGkey, inP);
		}


		//if times are not present, that means the container has been removed
		EnumSet<TimeFrame> enumsNotApplicable = EnumSet.allOf(TimeFrame.class);
		// The complement of the put's frames stands for a removal from those frames. For example,
		// a put for one TimeFrame constant leaves every other constant in enumsNotApplicable. An
		// empty inTimeFrames leaves all constants in it, so every matching removal listener fires.
		enumsNotApplicable.removeAll(inTimeFrames);

		// The EnumSet is passed off as F by an unchecked cast, so removal listeners receive it as
		// their time-frame set.
		for (IYardInventoryRemovalListener<B, R, C, T, M, F, G, P> listener : getIndexedListeners(_removalListeners, inRowKey, inColumnKey, inTier, (F) enumsNotApplicable)) {
			listener.elementRemoved(inBlockKey, inRowKey, inColumnKey, inTier, (F) enumsNotApplicable, inGkey, inP);
		}
	}

	@Nullable
	public P remove(@NotNull B inBlockKey, @NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier, @NotNull F inTimeFrames, @NotNull G inG, @NotNull P inP) {
		// The delegate is given no value argument. The method returns inP, not whatever the
		// delegate removed, and notifies afterwards.
		_delegate.remove((YardStoreBlock) inBlockKey, (IYardStoreSection) inRowKey, (IYardStoreStack) inColumnKey, (YardSlot) inTier, (Set<TimeFrame>) inTimeFrames, (Serializable) inG);
		P removed = inP;
		notifyRemove(inBlockKey, inRowKey, inColumnKey, inTier, inTimeFrames, inG, inP);
		return removed;
	}

	private void notifyRemove(@NotNull B inBlockKey, @NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier, @NotNull F inTimeFrames, @NotNull G inGkey, P inP) {
		// Only listeners whose time frame is among the removed frames are called.
		for (IYardInventoryRemovalListener<B, R, C, T, M, F, G, P> listener : getIndexedListeners(_removalListeners, inRowKey, inColumnKey, inTier, inTimeFrames)) {
			listener.elementRemoved(inBlockKey, inRowKey, inColumnKey, inTier, inTimeFrames, inGkey, inP);
		}
	}

	/**
	 * Gathers candidates in this order: the row's ancestor bins, then the row, the column and the
	 * tier. It keeps those whose getTimeFrame() is in inTimeFrames. toSet() removes duplicates, so
	 * a listener reached through two bins fires once. It also returns an immutable copy, so
	 * subscribing or unsubscribing inside a callback does not disturb the loop in progress.
	 */
	@NotNull
	private <Y extends IYardInventoryListener<B, R, C, T, M, F, G, P>> Iterable<Y> getIndexedListeners(@NotNull Multimap<IStoreBin, Y> inListeners, @NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier, @NotNull final F inTimeFrames) {

		List<IStoreBin> ancestors = inRowKey.getAncestorBins();
		return FluentIterable.from(ancestors)
				.transformAndConcat(new Function<IStoreBin, Iterable<Y>>() {
					@Override
					public Iterable<Y> apply(IStoreBin inStoreBin) {
						return inListeners.get(inStoreBin);
					}
				})
				.append(inListeners.get(inRowKey))
				.append(inListeners.get(inColumnKey))
				.append(inListeners.get(inTier))
				.filter(new Predicate<Y>() {
					@Override
					public boolean apply(Y inInput) {
						return inTimeFrames.contains(inInput.getTimeFrame());
					}
				}).toSet();

	}

	public boolean subscribePutListener(@NotNull IYardInventoryPutListener<B, R, C, T, M, F, G, P> inListener) {
		return _putListeners.put(inListener.getStoreBin(), inListener);
	}

	public boolean subscribeRemovalListener(@NotNull IYardInventoryRemovalListener<B, R, C, T, M, F, G, P> inListener) {
		return _removalListeners.put(inListener.getStoreBin(), inListener);
	}

	public boolean unsubscribePutListener(@NotNull IYardInventoryPutListener<B, R, C, T, M, F, G, P> inListener) {
		// Removal looks the listener up under the bin that getStoreBin() returns now. If that
		// value has changed since subscription, nothing is removed and the call returns false.
		return _putListeners.remove(inListener.getStoreBin(), inListener);
	}

	public boolean unsubscribeRemovalListener(@NotNull IYardInventoryRemovalListener<B, R, C, T, M, F, G, P> inListener) {
		return _removalListeners.remove(inListener.getStoreBin(), inListener);
	}

	/**
	 * Drops every put and removal listener together.
	 */
	public void unsubscribeAll() {
		_putListeners.clear();
		_removalListeners.clear();
	}
}
