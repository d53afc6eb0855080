package com.talbero.yard.cache;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A list that triggers change events when entities are added or removed
 *
 */
class ObservableList<E> extends ForwardingList<E> {

	private final List<E> _delegate;
	private final Set<CollectionChangeListener> _listeners = Sets.newHashSet();

	private ObservableList(@NotNull final List<E> inSet) {
		_delegate = inSet;
	}

	static <E> ObservableList<E> wrap(@NotNull final List<E> inList){
		return new ObservableList<E>(inList);
	}

	@Override
	protected List<E> delegate() {
		return _delegate;
	}

	@Override
	public boolean add(@NotNull final E inElement) {
		// Listeners hear only about additions that changed the list.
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
		// Nothing is sent when the element was not found.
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
	 * @return true if the list changed
	 */
	@Override
	public boolean addAll(@NotNull final Collection<? extends E> inCollection) {
		// Bulk additions bypass add, so listeners never hear about them.
		return super.addAll(inCollection);
	}

	/**
	 * standardClear removes elements through the iterator, not through remove, so listeners are
	 * not notified.
	 */
	public void clear(){
		super.standardClear();
	}

	/**
	 * Listeners are held in a hash set; adding one twice has no effect, and the notification order
	 * is not fixed.
	 */
	void addListener(@NotNull final CollectionChangeListener inChangeListener){
		_listeners.add(inChangeListener);
	}

	void removeListener(@NotNull final CollectionChangeListener inChangeListener){
		_listeners.remove(inChangeListener);
	}
}
