/*
 * Holds the yard block facts the decking code reads: name, type, row span, door direction, key and
 * two layout flags. Instances are immutable and are created only through the nested Builder, which
 * copies its current values into the private constructor. isTransverseStackingBlock derives a
 * classification from the type.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides decking block {@link com.talbero.yard.business.model.YardBlock} basic information during Decking.
 */

public class BlockInfo {

	private final String _blockName;
	private final YardBlockTypeEnum _blockType;
	private final long _blockMinRow;
	private final long _blockMaxRow;
	private final boolean _lowRowsAtWS;
	private final boolean _hasSideTZ;
	private final CompassDirectionEnum _doorDirection;
	private final Serializable _blockGkey;

	/**
	 * Takes a snapshot of the builder, so later builder calls do not change a BlockInfo already
	 * built.
	 */
	private BlockInfo(@NotNull Builder inBuilder) {
		_blockName = inBuilder._blockName;
		_blockType = inBuilder._blockType;
		_blockMinRow = inBuilder._blockMinRow;
		_blockMaxRow = inBuilder._blockMaxRow;
		_hasSideTZ = inBuilder._hasSideTZ;
		_lowRowsAtWS = inBuilder._lowRowsAtWS;
		_doorDirection = inBuilder._doorDirection;
		_blockGkey = inBuilder._blockGkey;
	}

	public String getBlockName() {
		return _blockName;
	}

	public YardBlockTypeEnum getBlockType() {
		return _blockType;
	}

	public long getBlockMaxRow() {
		return _blockMaxRow;
	}

	public long getBlockMinRow() {
		return _blockMinRow;
	}

	public boolean isHasSideTZ() {
		return _hasSideTZ;
	}

	public boolean isLowRowsAtWS() {
		return _lowRowsAtWS;
	}

	public Serializable getBlockGkey() {
		return _blockGkey;
	}

	/**
	 * True only for ASC, FORKLIFT and TRANSTAINER blocks; UNKNOWN, a null type or any other type
	 * gives false.
	 */
	public boolean isTransverseStackingBlock() {
		return (YardBlockTypeEnum.ASC == _blockType) ||
				(YardBlockTypeEnum.FORKLIFT == _blockType) ||
				(YardBlockTypeEnum.TRANSTAINER == _blockType);
	}

	public CompassDirectionEnum getBlockDoorDirection() {
		return _doorDirection;
	}

	/**
	 * Fields start as an empty name, UNKNOWN type and door direction, rows 0, flags false and a
	 * null key. Each setter returns the builder for chaining, and build can be called repeatedly
	 * to make separate instances.
	 */
	public static class Builder {

		private String _blockName = "";
		private YardBlockTypeEnum _blockType = YardBlockTypeEnum.UNKNOWN;
		private long _blockMinRow;
		private long _blockMaxRow;
		private boolean _lowRowsAtWS;
		private boolean _hasSideTZ;
		private CompassDirectionEnum _doorDirection = CompassDirectionEnum.UNKNOWN;
		private Serializable _blockGkey;

		/**
		 * Passing null replaces the empty-string default with null; type and doorDirection behave
		 * the same way, so null there bypasses the UNKNOWN defaults.
		 */
		public Builder name(@Nullable String inBlockName) {
			_blockName = inBlockName;
			return this;
		}

		public Builder type(@Nullable YardBlockTypeEnum inBlockType) {
			_blockType = inBlockType;
			return this;
		}

		public Builder minRow(long inMinRow) {
			_blockMinRow = inMinRow;
			return this;
		}

		public Builder maxRow(long inMaxRow) {
			_blockMaxRow = inMaxRow;
			return this;
		}

		public Builder lowRowAtWS(boolean inLowRowAtWS) {
			_lowRowsAtWS = inLowRowAtWS;
			return this;
		}

		public Builder hasSideTZ(boolean inHasSideTZ) {
			_hasSideTZ = inHasSideTZ;
			return this;
		}

		public Builder doorDirection(@Nullable CompassDirectionEnum inDoorDirection) {
			_doorDirection = inDoorDirection;
			return this;
		}

		public Builder blockGkey(@Nullable Serializable inBlockGkey) {
			_blockGkey = inBlockGkey;
			return this;
		}

		public BlockInfo build() {
			return new BlockInfo(this);
		}
	}
}
