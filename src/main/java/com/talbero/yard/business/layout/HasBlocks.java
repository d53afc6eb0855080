/*
 * Gives any holder of named yard blocks name lookup, iteration and helpers that build sub-ranges
 * and coordinates. Implementers supply getAllBlocks and findBlockByName, and every default works
 * through them: iteration goes through getAllBlocks, and the factory helpers go through block(),
 * which turns a missing name into IllegalArgumentException. Each range helper asks the located
 * block to createSubRange and fills any dimension it is not given with that block's own first and
 * last indices.
 */
package com.talbero.yard.business.layout;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public interface HasBlocks extends Iterable<IBlock> {

	Collection<IBlock> getAllBlocks();

	IBlock findBlockByName(String inBlockName);

	/**
	 * Returns null both when no block has the range's name and when the named block does not
	 * contain the range.
	 */
	default IBlock findBlockContaining(IBlockRange inRange) {
		IBlock block = findBlockByName(inRange.getBlockName());
		return (block != null && block.contains(inRange)) ? block : null;
	}

	@Override
	default Iterator<IBlock> iterator() {
		return getAllBlocks().iterator();
	}

	//-----------------------< begin boilerplate block/range factory methods >-----------------------

	@NotNull
	default IBlock block(String inName) {
		IBlock block = findBlockByName(inName);
		if (block == null) {
			throw new IllegalArgumentException("cannot locate block with name: " + inName);
		}
		return block;
	}

	/**
	 * Wraps a one-row range spanning every cell and tier; through rows(), the row number fills the
	 * bay slots of createSubRange.
	 */
	@NotNull
	default ICoordinate row(String inBlockName, int inRow) {
		return new BasicCoordinate(rows(inBlockName, inRow, inRow));
	}

	/**
	 * Through range(), inRow fills both bay bounds and inCol both cell bounds, with every tier of
	 * the block included.
	 */
	@NotNull
	default ICoordinate stack(String inBlockName, int inRow, int inCol) {
		return new BasicCoordinate(range(inBlockName, inRow, inRow, inCol, inCol));
	}


	@NotNull
	default ICoordinate coordinate(String inBlockName, int inBay, int inRow, int inTier) {
		IBlock block = block(inBlockName);
		IBlockRange range = block.createSubRange(inBay, inBay, inRow, inRow, inTier, inTier);
		return new BasicCoordinate(range);
	}

	@NotNull
	default IBlockRange range(String inBlockName, int inFirstCol, int inLastCol, int inFirstRow, int inLastRow) {
		IBlock block = block(inBlockName);
		return block.createSubRange(inFirstCol, inLastCol, inFirstRow, inLastRow, block.getFirstTierIndex(), block.getLastTierIndex());
	}

	@NotNull
	default IBlockRange rows(String inBlockName, int inFirstRow, int inLastRow) {
		IBlock block = block(inBlockName);
		return block.createSubRange(inFirstRow, inLastRow, block.getFirstCellIndex(), block.getLastCellIndex(),
				block.getFirstTierIndex(), block.getLastTierIndex());
	}

	@NotNull
	default IBlockRange tiers(String inBlockName, int inFirstTier, int inLastTier) {
		IBlock block = block(inBlockName);
		return block.createSubRange(block.getFirstBayIndex(), block.getLastBayIndex(), block.getFirstCellIndex(), block.getLastCellIndex(),
				inFirstTier, inLastTier);
	}

	//------------------------< end boilerplate block/range factory methods >------------------------


	default boolean containsRange(IBlockRange inRange) {
		// Same test as findBlockContaining, but it answers false instead of returning null.
		IBlock block = findBlockByName(inRange.getBlockName());
		return (block != null && block.contains(inRange));
	}
}
