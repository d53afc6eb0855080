/*
 * Combines several coordinate providers, each owning one block group, into one layout that
 * resolves block names, bin keys and block groups across all of them. The constructor copies the
 * providers and fills two caches from every block of every group: name to block, and block to the
 * provider that owns it. Name lookups and row or stack building go through these caches. Group
 * listing, group search by name and coordinate lookup by key go straight to the providers.
 */
package com.talbero.yard.business.layout;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Basic implementation of {@code IBlockGroupLayout}.
 */
public class BasicBlockGroupLayout implements IBlockGroupLayout {

    /**
     * Shared across all groups; if two groups hold the same block name, the provider iterated
     * later wins.
     */
    final Map<String, IBlock> _blockMap = new HashMap<>(8);
    /**
     * Keyed by identity, so a block must be the very instance held by its group for its provider
     * to be found.
     */
    final Map<IBlock, IBinCoordinateProvider> _blockToCoordMap = new IdentityHashMap<>();
    final ImmutableSet<IBinCoordinateProvider> _coordProviders;

    public BasicBlockGroupLayout(Collection<? extends IBinCoordinateProvider> inCoordProviders) {
        // ImmutableSet keeps insertion order and drops duplicate providers; that order decides
        // which provider is asked first.
        _coordProviders = ImmutableSet.copyOf(inCoordProviders);
        for (IBinCoordinateProvider p : inCoordProviders) {
            var blockGroup = p.getBlockGroup();
            for (IBlock b : blockGroup) {
                _blockMap.put(b.getBlockName(), b);
                _blockToCoordMap.put(b, p);
            }
        }
    }

    @Override
    public Collection<IBlockGroup> getBlockGroups() {
        return _coordProviders.stream()
                .map(IBinCoordinateProvider::getBlockGroup)
                .collect(Collectors.toList());
    }

    @Override
    public Collection<IBlock> getAllBlocks() {
        return Collections.unmodifiableCollection(_blockMap.values());
    }

    @Override
    public IBlock findBlockByName(String inName) {
        return _blockMap.get(inName);
    }

    @Override
    @NotNull
    public Optional<ICoordinate> getCoordinate(Long inBinGkey) {
        // Providers are asked in set order and the first present coordinate is returned; if no
        // provider knows the key, the result is empty.
        return _coordProviders.stream()
                .map(p -> p.getCoordinate(inBinGkey))
                .filter(Optional::isPresent)
                .findFirst()
                .orElse(Optional.empty());
    }

    @Override
    public IBlock findBlockContaining(Long inBinGkey) {
        // A key that resolves to no coordinate gives null.
        return getCoordinate(inBinGkey).map(this::findBlockContaining).orElse(null);
    }

    @Override
    public IBlockGroup findBlockGroupContaining(IBlockRange inRange) {
        var block = findBlockContaining(inRange);
        // The group is reached through the block's owning provider rather than stored per block.
        return (block == null) ? null : _blockToCoordMap.get(block).getBlockGroup();
    }

    @Override
    public IBlockGroup findBlockGroupContaining(String inBlockName) {
        var block = findBlockByName(inBlockName);
        return (block == null) ? null : _blockToCoordMap.get(block).getBlockGroup();
    }

    @Override
    @NotNull
    public ICoordinate coordinate(String inBlockName, int inBay, int inCell, int inTier) {
        // Builds the stack first, then sets the tier on it.
        return stack(inBlockName, inBay, inCell).withTier(inTier);
    }

    @Override
    @NotNull
    public ICoordinate row(String inBlockName, int inRow) {
        var block = block(inBlockName);
        // Delegates to the provider that owns the named block, so the block and the coordinate
        // come from the same group.
        var coordProvider = _blockToCoordMap.get(block);
        return coordProvider.row(inBlockName, inRow);
    }

    @Override
    @NotNull
    public ICoordinate stack(String inBlockName, int inRow, int inCol) {
        var block = block(inBlockName);
        var coordProvider = _blockToCoordMap.get(block);
        return coordProvider.stack(inBlockName, inRow, inCol);
    }

    @Override
    public IBlockGroup findBlockGroupByName(String inName) {
        // Linear scan over the providers that returns null when no group has the name.
        for (var p : _coordProviders) {
            if (p.getBlockGroup().getGroupName().equals(inName)) {
                return p.getBlockGroup();
            }
        }
        return null;
    }
}
