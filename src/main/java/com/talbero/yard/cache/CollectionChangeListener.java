package com.talbero.yard.cache;

/**
 * Listener notified when an element is added to or removed from the collection it watches.
 */
interface CollectionChangeListener<E> {

    /**
     * Fires when an element is added.
     *
     * @param inValue added element
     */
    boolean elementAdded(final E inValue);

    /**
     * Fires when an element is removed.
     *
     * @param inValue removed element
     */
    void elementRemoved(final E inValue);
}
