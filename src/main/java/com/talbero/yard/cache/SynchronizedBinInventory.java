/*
 * Stores positionables by time frame and primary key in a Guava table whose individual calls each
 * lock the table itself. Methods that span several calls, such as writing one positionable into
 * many time frames or copying a row, hold that same lock for the whole sequence.
 * getMutexForSynchronization hands out this lock so that callers can do likewise.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ForwardingTable;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;

import java.io.Serializable;
import java.util.Set;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * Synchronized wrapper of a {@link Table}, mapping [TimeFrames][PK] to
 * positionables.
 */
@ThreadSafe
public final class SynchronizedBinInventory extends ForwardingTable<TimeFrame, Serializable, IPositionable> {

    /**
     * The table backing this SynchronizedBinInventory. All operations on the table go
     * through synchronization on the {@link #_delegate}, and readers
     * should synchronize on the table for multiple operations.
     */
    private final Table<TimeFrame, Serializable, IPositionable> _delegate =
            Tables.synchronizedTable(HashBasedTable.create());

    @Override
    protected Table<TimeFrame, Serializable, IPositionable> delegate() {
        return _delegate;
    }

    /**
     * Returns the lock the table itself uses, so a caller holding it keeps all other operations
     * out until it is done.
     */
    public Object getMutexForSynchronization() {
        return _delegate;
    }

    public void removeFromTimeFrames(@NotNull final Set<TimeFrame> inTimeFrames, @NotNull final Serializable inPrimaryKey) {
        synchronized (_delegate) {
            for (TimeFrame timeFrame : inTimeFrames) {
                this.remove(timeFrame, inPrimaryKey);
            }
        }
    }

    public void putInTimeFrames(
            final Set<TimeFrame> inTimeFrames,
            final Serializable inPrimaryKey,
            final IPositionable inPositionable) {
        // The loop runs under one lock, so a reader holding the mutex sees the positionable in all
        // the given frames or in none; an empty set changes nothing.
        synchronized (_delegate) {
            for (TimeFrame timeFrame : inTimeFrames) {
                this.put(timeFrame, inPrimaryKey, inPositionable);
            }
        }
    }

    public ImmutableMap<Serializable, IPositionable> rowCopy(TimeFrame inTimeFrame) {
        synchronized (_delegate) {
            // row returns a live view, so it is copied while the lock is held.
            return ImmutableMap.copyOf(this.row(inTimeFrame));
        }
    }

    public ImmutableSet<IPositionable> valuesCopy() {
        synchronized (_delegate) {
            // The set drops duplicates: one positionable put into three frames fills three cells
            // but appears once here.
            return ImmutableSet.copyOf(this.values());
        }
    }
}
