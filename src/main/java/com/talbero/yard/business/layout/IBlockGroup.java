/*
 * Describes a named group of blocks split into stowage blocks and the transfer zones attached to
 * them, with connectivity checks and nearest-transfer-point search.
 */
package com.talbero.yard.business.layout;

import java.util.Collection;
import java.util.Optional;

public interface IBlockGroup extends HasBlocks {

	String getGroupName();

	Collection<IBlock> getStowageBlocks();

	Collection<IBlock> getTransferZones(IBlock inBlock);

	IBlock getStowageBlockForTransferZone(IBlock inBlock);

	boolean isConnected(IBlock inBlockA, IBlock inBlockB);

	boolean isConnected(IBlockRange inRangeA, IBlockRange inRangeB);

	Optional<ICoordinate> findClosestTransferPoint(ICoordinate inCoordinate);

	/**
	 * Throws IllegalArgumentException via block() for an unknown block name; a transfer zone is
	 * mapped to its stowage block.
	 */
	default IBlock findRelatedStowageBlock(IBlockRange inBlockRange) {
		IBlock block = block(inBlockRange.getBlockName());
		return block.isStowageBlock() ? block : getStowageBlockForTransferZone(block);
	}

}
