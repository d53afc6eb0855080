package com.talbero.yard.cache;

import com.google.common.collect.ForwardingSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A set that triggers change events when entities are added or removed
 *
 */
 class ObservableSet<E> extends ForwardingSet<E> {

	private final Set<E> _delegate;
	private final Set<CollectionChangeListener> _listeners = Sets.newHashSet();

	private ObservableSet(@NotNull final Set<E> inSet) {
		_delegate = inSet;
	}

	static <E> ObservableSet<E> wrap(@NotNull final Set<E> inSet){
		return new ObservableSet<E>(inSet);
	}

	@Override
	protected Set<E> delegate() {
		return _delegate;
	}

	@Override
	public boolean add(@NotNull final E inElement) {
		// Adding an element that is already present returns false and notifies nobody.
		boolean added = super.add(inElement);
		if (added){
			for (CollectionChangeListener curListener : _listeners){
				curListener.elementAdded(inElement);
			}
		}
		return added;
	}

	@Override
	public boolean remove(@NotNull final Object inElement) {
		// Nothing is sent when the element was not in the set.
		boolean removed = super.remove(inElement);

		if (removed){
			for (CollectionChangeListener curListener : _listeners){
				curListener.elementRemoved(inElement);
			}
		}
		return removed;
	}

	/**
	 * Adds the collection directly to the delegate; listeners are not notified.
	 *
	 * @param inCollection the collection to add
	 * @return true if the set changed
	 */
	@Override
	public boolean addAll(@NotNull final Collection<? extends E> inCollection) {
		// Bulk additions do not pass through add, so listeners are not told.
		return super.addAll(inCollection);
	}

	/**
	 * standardClear empties the set without calling remove, so listeners hear nothing.
	 */
	public void clear(){
		super.standardClear();
	}

	void addListener(@NotNull final CollectionChangeListener inChangeListener){
		_listeners.add(inChangeListener);
	}

	void removeListener(@NotNull final CollectionChangeListener inChangeListener){
		_listeners.remove(inChangeListener);
	}
}
