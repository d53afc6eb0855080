/*
 * Describes a whole layout made of block groups, resolving a key, range or block name to its block
 * group or coordinate.
 */
package com.talbero.yard.business.layout;

import java.util.Collection;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public interface IBlockGroupLayout extends HasBlocks {

	Collection<IBlockGroup> getBlockGroups();

	@NotNull
	Optional<ICoordinate> getCoordinate(Long inGkey);

	IBlock findBlockContaining(Long inGkey);

	IBlockGroup findBlockGroupContaining(IBlockRange inRange);

	IBlockGroup findBlockGroupContaining(String inBlockName);

	IBlockGroup findBlockGroupByName(String inBlockGroupName);

	/**
	 * Turns a null result from findBlockGroupByName into an IllegalArgumentException naming the
	 * group.
	 */
	@NotNull
	default IBlockGroup group(String inGroupName) {
		IBlockGroup group = findBlockGroupByName(inGroupName);
		if (group == null) {
			throw new IllegalArgumentException("cannot locate block group named: " + inGroupName);
		}
		return group;
	}

}
