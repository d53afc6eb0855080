/*
 * Indexes one block's inventory by section (row), stack (column) and slot. Each table cell is a
 * StackInventory whose slot entries are bin inventories. The get, put and remove overloads resolve
 * the addressed bin through getBinInventory and hand the work to it, so contents change only
 * inside bins while the table stays as built. An address that is not present makes get return an
 * empty map and makes put and remove do nothing.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ForwardingTable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;

import java.io.Serializable;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 1. Extends {@link ForwardingTable}, and uses table internally to index inventory based on YardStoreSection, YardStoreStack and YardSlot.
 * 2. The table structure is immutable; the bin inventories it holds are synchronized.
 */
public final class BlockInventory
        extends ForwardingTable<IYardStoreSection, IYardStoreStack, StackInventory>
        implements Serializable {

    /**
     * Section-by-stack table supplied at construction; it is held without copying and, being
     * immutable, cannot gain or lose cells.
     */
    private final ImmutableTable<IYardStoreSection, IYardStoreStack, StackInventory> _delegate;

    public BlockInventory(@NotNull final ImmutableTable<IYardStoreSection, IYardStoreStack, StackInventory> inTable) {
        _delegate = inTable;
    }

    /**
     * ForwardingTable sends the inherited Table methods here, so reads such as rowKeySet see this
     * table. Table mutators such as put(row, column, value) throw UnsupportedOperationException
     * from the immutable delegate.
     */
    @Override
    protected ImmutableTable<IYardStoreSection, IYardStoreStack, StackInventory> delegate() {
        return _delegate;
    }

    @Nullable
    private SynchronizedBinInventory getBinInventory(@NotNull final IYardStoreSection inRowKey,
                                                     @NotNull final IYardStoreStack inColumnKey,
                                                     @NotNull final YardSlot inYardSlot) {
        // The cast assumes every slot value is a SynchronizedBinInventory. An unknown
        // section/stack pair makes the table return null, and then null is returned.
        final StackInventory stackInventory = _delegate.get(inRowKey, inColumnKey);
        if (stackInventory == null) {
            return null;
        }
        // Whatever the stack holds for the slot is returned as is, so a null there reaches callers
        // in the same way as an unknown section/stack pair.
        return (SynchronizedBinInventory) stackInventory.get(inYardSlot);
    }

    @NotNull
    public ImmutableMap<Serializable, IPositionable> get(@NotNull final IYardStoreSection inSection,
                                                         @NotNull final IYardStoreStack inStack,
                                                         @NotNull final YardSlot inSlot,
                                                         @NotNull final TimeFrame inTimeFrame) {

        final SynchronizedBinInventory binInventory = getBinInventory(inSection, inStack, inSlot);
        if (binInventory != null) {
            // The caller gets an ImmutableMap for this one time frame only, produced by the bin's
            // rowCopy.
            return binInventory.rowCopy(inTimeFrame);
        }

        return ImmutableMap.of();
    }

    public void put(@NotNull final IYardStoreSection inSection,
                    @NotNull final IYardStoreStack inStack,
                    @NotNull final YardSlot inSlot,
                    @NotNull final Set<TimeFrame> inTimeFrames,
                    @NotNull final Serializable inPrimaryKey,
                    @NotNull final IPositionable inPositionable) {

        // The whole time-frame set and the key/positionable pair go to the bin in one call; an
        // unresolved address drops the put silently.
        final SynchronizedBinInventory binInventory = getBinInventory(inSection, inStack, inSlot);
        if (binInventory != null) {
            binInventory.putInTimeFrames(inTimeFrames, inPrimaryKey, inPositionable);
        }
    }

    public void remove(@NotNull final IYardStoreSection inSection,
                       @NotNull final IYardStoreStack inStack,
                       @NotNull final YardSlot inTier,
                       @NotNull final Set<TimeFrame> inTimeFrames,
                       @NotNull final Serializable inPrimaryKey) {

        // The slot argument is named inTier here. Removal covers the given set of time frames and,
        // like put, is skipped for an unresolved address.
        final SynchronizedBinInventory binInventory = getBinInventory(inSection, inStack, inTier);
        if (binInventory != null) {
            binInventory.removeFromTimeFrames(inTimeFrames, inPrimaryKey);
        }
    }
}
