/*
 * Holds a named set of blocks, indexed by name, and the links between each stowage block and its
 * transfer zones, so callers can ask whether two blocks or ranges are connected and which transfer
 * point is nearest a coordinate. Blocks enter through registerBlock, either directly or through
 * link, which also records the pair in a one-to-many map and in its reverse. Connectivity queries
 * read only those maps. The transfer-point search first finds the block holding the coordinate and
 * then reads the same maps.
 */
package com.talbero.yard.business.layout;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Basic implementation of {@code IBlockGroup} interface.
 *
 */
public class BasicBlockGroup implements IBlockGroup, Serializable {

    private final String _groupName;
    /**
     * Keyed by block name and holding every registered block, linked or not; getAllBlocks,
     * getStowageBlocks and name lookups all read it.
     */
    private final Map<String, IBlock> _nameToBlockMap = new HashMap<>();
    /**
     * Maps one stowage block to many transfer zones; being a hash multimap, a repeated link of the
     * same pair is stored once and lookups rely on IBlock equality.
     */
    private final Multimap<IBlock, IBlock> _stowageToTzMap = HashMultimap.create();
    /**
     * Reverse of the multimap, giving one stowage block per transfer zone; link keeps the two in
     * step.
     */
    private final Map<IBlock, IBlock> _inverseLookup =  Maps.newHashMap();

    public BasicBlockGroup(String inGroupName) {
        _groupName = inGroupName;
    }

    @Override
    public String getGroupName() {
        return _groupName;
    }

    /**
     * Registers basic transfer zone connectivity relation.  Registers both blocks to block group in the process.
     */
    public void link(IBlock inStowageBlock, IBlock inTransferZone) {
        // Both checks run before anything is registered, so a link rejected here leaves the group
        // unchanged; the second check also throws when the transfer zone argument is not a
        // transfer zone, since that lookup demands one.
        Preconditions.checkArgument(inStowageBlock.isStowageBlock());
        Preconditions.checkArgument(getStowageBlockForTransferZone(inTransferZone) == null,
                "transfer zone already linked to a stowage block");
        // Registering an already registered instance is accepted, which lets one stowage block be
        // linked to several transfer zones.
        registerBlock(inStowageBlock);
        registerBlock(inTransferZone);
        _stowageToTzMap.put(inStowageBlock, inTransferZone);
        _inverseLookup.put(inTransferZone, inStowageBlock);
    }

    /**
     * Registers block in this block group.  Block names must be unique within the group.
     */
    public void registerBlock(IBlock inBlock) {
        final String name = inBlock.getBlockName();
        final IBlock previous = _nameToBlockMap.put(name, inBlock);
        inBlock.setBinGroupName(_groupName);
        // Only a different instance under the same name is rejected; registering the same instance
        // again just sets its group name again.
        if (previous != null && previous != inBlock) {
            throw new IllegalArgumentException("block names must be unique: " + name);
        }
    }

    @Override
    public boolean isConnected(IBlock inBlockOne, IBlock inBlockTwo) {
        // Equal blocks count as connected whatever their kind.
        if (inBlockOne.equals(inBlockTwo)) {
            return true;
        }
        // one of the two blocks must be a stowage block
        if (inBlockOne.isStowageBlock()) {
            // Whichever block is the stowage block, connection means the other one is among its
            // linked transfer zones.
            return getTransferZones(inBlockOne).contains(inBlockTwo);
        } else if (inBlockTwo.isStowageBlock()) {
            return getTransferZones(inBlockTwo).contains(inBlockOne);
        }
        // Two blocks of which neither is a stowage block are never connected.
        return false;
    }

    @Override
    public boolean isConnected(@NotNull IBlockRange inRangeOne, @NotNull IBlockRange inRangeTwo) {
        // Ranges are resolved to their blocks by name, so two ranges inside one block are
        // connected.
        IBlock blockOne = findBlockByName(inRangeOne.getBlockName());
        IBlock blockTwo = findBlockByName(inRangeTwo.getBlockName());
        if (blockOne == null || blockTwo == null) {
            throw new IllegalArgumentException("block ranges must belong to valid blocks. range one: " + inRangeOne
                    + ", range two: " + inRangeTwo);
        }
        return isConnected(blockOne, blockTwo);
    }

    @Override
    public Collection<IBlock> getStowageBlocks() {
        // Filters all registered blocks, so a stowage block registered without any transfer zone
        // still appears.
        return _nameToBlockMap.values().stream().filter(IBlockRange::isStowageBlock).collect(Collectors.toList());
    }

    @Override
    public Collection<IBlock> getTransferZones(IBlock inStowageBlock) {
        Preconditions.checkArgument(inStowageBlock.isStowageBlock());
        // Guava returns a view, empty rather than null for an unlinked stowage block, that also
        // reflects links made later.
        return _stowageToTzMap.get(inStowageBlock);
    }

    @Override
    public Collection<IBlock> getAllBlocks() {
        return _nameToBlockMap.values();
    }

    @Override
    public IBlock getStowageBlockForTransferZone(IBlock inTransferZone) {
        // Throws for a block that is not a transfer zone; a null result means the zone has not
        // been linked.
        Preconditions.checkArgument(inTransferZone.isTransferZone());
        return _inverseLookup.get(inTransferZone);
    }

    @Override
    public IBlock findBlockByName(String inName) {
        return _nameToBlockMap.get(inName);
    }

    @Override
    public Optional<ICoordinate> findClosestTransferPoint(ICoordinate inCoordinate) {
        final IBlock block = findBlockContaining(inCoordinate);
        // A coordinate outside every block of this group is an error, not an empty result.
        if (block == null) {
            throw new IllegalArgumentException("coordinate does not belong to this block group: " + inCoordinate);
        }
        if (block.isTransferZone()) {
            // Inside a transfer zone the nearest of its own points wins; for example, points at
            // distances 3 and 5 give the one at 3.
            return block.getTransferPoints().stream()
                    .min(Comparator.comparingDouble(c -> c.distanceTo(inCoordinate)));
        }
        // For a stowage block the points of all linked zones are pooled, and no zones or no points
        // give an empty Optional; a block of neither kind fails the stowage check in
        // getTransferZones.
        return getTransferZones(block).stream()
                .map(IBlock::getTransferPoints)
                .flatMap(Collection::stream)
                .min(Comparator.comparingDouble(c -> c.distanceTo(inCoordinate)));
    }

    @Override
    public String toString() {
        // Lists block names only, not the links between them.
        return "BasicBlockGroup{" +
                "groupName='" + _groupName + '\'' +
                ", blocks=" + _nameToBlockMap.keySet() +
                '}';
    }
}
