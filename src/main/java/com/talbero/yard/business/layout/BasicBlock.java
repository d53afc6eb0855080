/*
 * Holds a block's coordinate range together with block-level attributes: its type, transfer
 * points, bin group name, compass direction and up to four code characters. The block gkey is the
 * inherited bin gkey, and straddle status is derived from the block type through
 * AbstractYardBlock.
 */
package com.talbero.yard.business.layout;

import com.google.common.base.Preconditions;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A block represents a range of bin coordinates.
 * <p>A block has a single GKey, a set of transfer points (only for transfer zones), and an attribute that tells
 * whether the block is a straddle block.</p>
 *
 * @see IBlock
 */
public class BasicBlock extends BasicCoordinate implements IBlock {

	private static final int MAX_CODE_CHARS = 4;

	private final YardBlockTypeEnum _blockType;
	/**
	 * The set is insertion-ordered, and adding a point that is already present leaves it
	 * unchanged.
	 */
	private final Set<ICoordinate> _transferPoints = new LinkedHashSet<>();
	private String _binGroupName;
	private CompassDirectionEnum _compassDirection;
	private String _codeChars;

	public BasicBlock(IBlockRange inRange, YardBlockTypeEnum inBlockType) {
		super(inRange);
		_blockType = inBlockType;
		// The compass direction starts as UNKNOWN rather than null.
		_compassDirection = CompassDirectionEnum.UNKNOWN;
	}

	void addTransferPoint(ICoordinate inPoint) {
		Preconditions.checkNotNull(inPoint);
		// A point is accepted only when this block is a transfer zone and its range contains the
		// point. Otherwise IllegalArgumentException is thrown; a null point gives
		// NullPointerException.
		Preconditions.checkArgument(isTransferZone(), "transfer point can only be added to transfer zones");
		Preconditions.checkArgument(contains(inPoint), "this block does not contain the specified transfer point");
		_transferPoints.add(inPoint);
	}

	@Override
	public void setPosition(double inX, double inY) {
		super.setPosition(inX, inY);
	}

	@Override
	public Collection<ICoordinate> getTransferPoints() {
		return Collections.unmodifiableCollection(_transferPoints);
	}

	@Override
	public YardBlockTypeEnum getBlockType() {
		return _blockType;
	}

	@Override
	public String getBinGroupName() {
		return _binGroupName;
	}

	@Override
	public void setBinGroupName(String inName) {
		// The name can be set only once. Repeating the same value passes and a different value
		// throws IllegalStateException; null throws NullPointerException while no name is set yet.
		Preconditions.checkState(_binGroupName == null || Objects.equals(inName, _binGroupName),
				"binGroupName already set");
		_binGroupName = Preconditions.checkNotNull(inName);
	}

	@Override
	public Long getBlockGkey() {
		return getBinGkey();
	}

	@Override
	public boolean isStraddleBlock() {
		return AbstractYardBlock.isStraddleBlock(_blockType);
	}

	@Override
	public CompassDirectionEnum getCompassDirection() {
		return _compassDirection;
	}

	public void setCompassDirection(CompassDirectionEnum inCompassDirection) {
		_compassDirection = inCompassDirection;
	}

	@Override
	public String getCodeChars() {
		return _codeChars;
	}

	@Override
	public void updateCodeCharsAtIndex(int inIndex, char inCodeChar) {

		// The working array is always MAX_CODE_CHARS long: copyOf truncates longer strings and
		// pads shorter ones with zero chars.
		char[] codeChars = _codeChars == null ? new char[MAX_CODE_CHARS]
				: Arrays.copyOf(_codeChars.toCharArray(), MAX_CODE_CHARS);

		// unset positions are filled with blanks
		for (int i = 0; i < MAX_CODE_CHARS; i++) {

			// Zero chars, from a new array or from padding, become spaces. For example, null codes
			// updated at index 2 with 'X' give "  X ".
			codeChars[i] = (char) (codeChars[i] == 0 ? ' ' : codeChars[i]);
		}

		// inIndex must be 0..3; any other value throws ArrayIndexOutOfBoundsException before the
		// stored codes change.
		codeChars[inIndex] = inCodeChar;
		setCodeChars(String.valueOf(codeChars));
	}

	public void setCodeChars(String inCodeChars) {
		_codeChars = inCodeChars;
	}

	@Override
	public String toString() {
		return "BasicBlock{" +
				"_range=" + getBlockRange() +
				"_type=" + _blockType.getName() +
				'}';
	}
}
