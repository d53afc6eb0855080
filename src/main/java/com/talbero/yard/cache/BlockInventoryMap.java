package com.talbero.yard.cache;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableMap;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.portal.yardbinstore.response.YardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.YardStoreStack;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * All the public operations in this class are thread-safe. So an object of this class can be used as a
 * shared resource among threads.
 */
public final class BlockInventoryMap
        extends ForwardingMap<YardStoreBlock, BlockInventory>
        implements Serializable {

    private final Map<YardStoreBlock, BlockInventory> _delegate;

    private static final Logger LOGGER = Logger.getLogger(BlockInventoryMap.class);


    public BlockInventoryMap(@NotNull final Map<YardStoreBlock, BlockInventory> inDelegate) {
        // Copied into a ConcurrentHashMap, so later changes to the caller's map are not seen and
        // lookups are safe across threads.
        _delegate = new ConcurrentHashMap<>(inDelegate);
    }

    @Override
    protected Map<YardStoreBlock, BlockInventory> delegate() {
        return _delegate;
    }

    /**
     * Thread-safe operation.
     * @param inBlockKey - block used to look up its inventory in Map<YardStoreBlock, BlockInventory>
     * @return the positionables in the bin for the time frame, or an empty map if the block is not found
     */
    public ImmutableMap<Serializable, IPositionable> get(@NotNull final YardStoreBlock inBlockKey,
                                                         @NotNull final YardStoreSection inRowKey,
                                                         @NotNull final YardStoreStack inColumnKey,
                                                         @NotNull final YardSlot inTier,
                                                         @NotNull final TimeFrame inTimeFrame) {

        // Only this single lookup touches the map; any locking inside the bin is handled by the
        // bin inventory.
        final BlockInventory blockInventory = _delegate.get(inBlockKey);
        if (blockInventory != null) {
            return blockInventory.get(inRowKey, inColumnKey, inTier, inTimeFrame);
        }

        // An unknown block is logged only at trace level, and the message is built only when trace
        // is enabled.
        if (LOGGER.isTraceEnabled())  {
            LOGGER.trace("Failed to get positionable." +
                    " YardStoreBlock with " + inBlockKey.getBinGKey() + " is not found in the Block inventory indexing map");
        }

        // An unknown block gives an empty map, never null.
        return ImmutableMap.of();
    }

    /**
     * Thread-safe operation.
     * Puts the positionable as a row and column/tier combination. If the supplied block is not found in
     * Map<YardStoreBlock, BlockInventory>, then the block is not updated and the call is ignored.
     */
    public void put(@NotNull final YardStoreBlock inBlock,
                    @NotNull final IYardStoreSection inRow,
                    @NotNull final IYardStoreStack inColumn,
                    @NotNull final YardSlot inTier,
                    @NotNull final Set<TimeFrame> inTimeFrames,
                    @NotNull final Serializable inGKey,
                    @NotNull final IPositionable inPositionable) {

        // Because BlockInventory is final and only ForwardingMap methods can change the map, a
        // block removed by another thread between this lookup and the put only loses the write.
        final BlockInventory blockInventory = _delegate.get(inBlock);

        if (blockInventory != null) {
            // Section, stack or slot values not in the block's table are ignored inside
            // BlockInventory, as noted there.
            blockInventory.put(inRow, inColumn, inTier, inTimeFrames, inGKey, inPositionable);
        } else if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Failed to put yardstore section " + inRow.toString() +
                    " into a block." +
                    " YardStoreBlock with " + inBlock.getBinGKey() + " is not found in the Block inventory indexing map.");
        }
    }

    /**
     * Thread-safe operation.
     * Removes the primary key from the given time frames of the addressed bin.
     * If the supplied block is not found in Map<YardStoreBlock, BlockInventory>,
     * then the call is ignored and block is not updated.
     */
    public void remove(@NotNull final YardStoreBlock inBlockKey,
                       @NotNull final IYardStoreSection inRowKey,
                       @NotNull final IYardStoreStack inColumnKey,
                       @NotNull final YardSlot inTier,
                       @NotNull final Set<TimeFrame> inTimeFrames,
                       @NotNull final Serializable inPrimaryKey) {

        // As with put, an unknown block makes this a no-op, logged only at trace level.
        final BlockInventory blockInventory = _delegate.get(inBlockKey);

        if (blockInventory != null) {
            blockInventory.remove(inRowKey, inColumnKey, inTier, inTimeFrames, inPrimaryKey);
        } else if (LOGGER.isTraceEnabled()){
            LOGGER.trace("Failed to remove yardstore-section " + inRowKey.toString() +
                    " from a block." +
                    " YardStoreBlock with " + inBlockKey.getBinGKey() + " is not found in the Block inventory indexing map.");
        }
    }
}
