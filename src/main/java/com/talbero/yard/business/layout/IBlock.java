/*
 * Describes a yard block as a coordinate that also carries its type, transfer points, bin group
 * name, compass direction and editable code characters, with helpers for row and stack sub-ranges.
 */
package com.talbero.yard.business.layout;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;

import java.util.Collection;

public interface IBlock extends ICoordinate {

	Collection<ICoordinate> getTransferPoints();

	YardBlockTypeEnum getBlockType();

	String getBinGroupName();

	void setBinGroupName(String inBinGroupName);

	Long getBlockGkey();

	default IBlockRange row(int inRow) {
		return createSubRange(inRow, inRow, getFirstCellIndex(), getLastCellIndex(), getFirstTierIndex(), getLastTierIndex());
	}

	/**
	 * firstRow and lastRow pass the block's first or last bay index to row(), so rows here are
	 * bays; row() keeps every cell and tier.
	 */
	default IBlockRange firstRow() {
		return row(getFirstBayIndex());
	}

	default IBlockRange lastRow() {
		return row(getLastBayIndex());
	}

	default IBlockRange stack(int inRow, int inCol) {
		return createSubRange(inRow, inRow, inCol, inCol, getFirstTierIndex(), getLastTierIndex());
	}


	boolean isStraddleBlock();

	CompassDirectionEnum getCompassDirection();

	String getCodeChars();

	void updateCodeCharsAtIndex(int index, char inNewValue);
}
