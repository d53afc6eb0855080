/*
 * Indexes value holders by the value of one metafield, and guards each index key with a read-write
 * lock taken from a fixed pool of stripes. put and remove read the field from the holder to find
 * both the index key and its stripe, then change the index under that stripe's write lock. Lookups
 * take the matching read locks. Holders whose field is null are never indexed. get, getIndex and
 * isEmpty need the index to also implement IIndexAccess.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.Striped;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.util.position.IPositionable;

import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;

@ThreadSafe
public final class PositionableEntityFieldIndexer<R, C> implements IPositionableEntityFieldIndexer<R> {

    private final IPositionable.PositionType _positionType;

    /**
     * The indexed values
     */
    private final IMultimapIndex<R> _index;

    /**
     * Keys are hashed onto these 16 stripes, so distinct keys can share a lock, and writers to
     * different keys may still wait on each other.
     */
    private static final int STRIPES = 16;
    private final Striped<ReadWriteLock> _lock;
    private final MetafieldId _fieldId;

    public PositionableEntityFieldIndexer(
            @NotNull IPositionable.PositionType inPositionType,
            @NotNull MetafieldId inFieldId,
            @NotNull IMultimapIndex<R> inIndex) {
        _positionType = inPositionType;
        _fieldId = inFieldId;
        _lock = Striped.readWriteLock(STRIPES);
        _index = inIndex;
    }

    @Override
    public void put(@NotNull ValueHolder inValueHolder) {
        //noinspection unchecked
        R key = (R)inValueHolder.getFieldValue(_fieldId);

        if (key == null)
            return;

        // Only this key's stripe is locked, so writers whose keys fall on other stripes proceed in
        // parallel, while readers of this stripe wait.
        Lock writeLock = _lock.get(key).writeLock();
        writeLock.lock();
        try {
            _index.put(key, inValueHolder);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void remove(@NotNull ValueHolder inValueHolder) {
        //noinspection unchecked
        R rowKey = (R)inValueHolder.getFieldValue(_fieldId);

        if (rowKey == null)
            return;

        Lock writeLock = _lock.get(rowKey).writeLock();
        writeLock.lock();
        try {
            // The key is read from the holder again, so the field must still hold the value it had
            // when the holder was put; otherwise the removal targets a different key.
            _index.remove(rowKey, inValueHolder);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public IPositionable.PositionType getPositionType() {
        return _positionType;
    }

    @Override
    public MetafieldId getFieldId() {
        return _fieldId;
    }

    /**
     * @param inKey value of the index field
     * @param inValueHolderPrimaryKey Primary key (PK)
     *
     * @return The value holder with the given primary key under the given index key, if present.
     */
    public Optional<ValueHolder> get(@NotNull R inKey, @NotNull C inValueHolderPrimaryKey) {

        Lock readLock = _lock.get(inKey).readLock();
        readLock.lock();
        try {
            return ((IIndexAccess<R, C>)_index).get(inKey, inValueHolderPrimaryKey);
        } finally {
            readLock.unlock();
        }
    }

    public ImmutableMap<R, ImmutableList<ValueHolder>> getIndex(R... inRS) {
        //Without keys, every stripe is read-locked
        Iterable<ReadWriteLock> readWriteLocks = inRS.length == 0
                ? IntStream.range(0, _lock.size()).mapToObj(_lock::getAt).collect(Collectors.toList())
                : _lock.bulkGet(ImmutableList.of(inRS));

        // Both branches give locks in ascending stripe order (bulkGet sorts its stripes this way),
        // so two callers never take shared stripes in opposite orders. With no keys, all 16
        // stripes are held, which blocks every writer while the whole index is read.
        readWriteLocks.forEach(inReadWriteLock -> inReadWriteLock.readLock().lock());
        try {
            return ((IIndexAccess<R, C>)_index).getIndex(inRS);
        } finally {
            // Releases the same locks taken above, even if reading the index throws.
            readWriteLocks.forEach(inReadWriteLock -> inReadWriteLock.readLock().unlock());
        }
    }

    @Override
    public ImmutableCollection<ValueHolder> row(R inKey) {
        Lock readLock = _lock.get(inKey).readLock();
        readLock.lock();
        try {
            return _index.get(inKey);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public String toString() {
        return "PositionableEntityFieldIndexer{" +
                "_index=" + _index +
                '}';
    }

    /**
     * Reads the index without taking any stripe lock.
     */
    boolean isEmpty() {
        return ((IIndexAccess<R, C>)_index).isEmpty();
    }
}
