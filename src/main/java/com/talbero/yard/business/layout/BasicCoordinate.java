/*
 * Holds one position in a yard block as a fixed block range, a mutable planar x/y point and an
 * optional bin gkey. withTier, withGroundTier and transform never change this object; they build
 * copies through copyWithRange, which carries over the point and the gkey. Equality and hash code
 * use only the range, so two coordinates with different positions or gkeys are equal whenever
 * their ranges are equal.
 */
package com.talbero.yard.business.layout;

import com.google.common.primitives.Ints;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.Objects;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

public class BasicCoordinate implements ICoordinate, HasBlockRange, Serializable {

	final IBlockRange _range;

	/**
	 * The internal data structure to hold mutable coordinate pair data.
	 */
	final Coordinate _coordinate = new Coordinate();

	/**
	 * Set at most once through setBinGkey, and null means no gkey has been assigned yet.
	 */
	Long _binGkey;

	public BasicCoordinate(final IBlockRange inRange) {
		this._range = checkNotNull(inRange);
	}

	public BasicCoordinate(final IBlockRange inRange, final double inX, final double inY) {
		this(inRange);
		setPosition(inX, inY);
	}

	@Override
	public IBlockRange getBlockRange() {
		return _range;
	}

	@Override
	public double getXCoord() {
		return _coordinate.x;
	}

	@Override
	public double getYCoord() {
		return _coordinate.y;
	}

	@Override
	public Long getBinGkey() {
		return _binGkey;
	}

	void setPosition(double inX, double inY) {
		_coordinate.x = inX;
		_coordinate.y = inY;
	}

	@Override
	public BasicCoordinate withTier(int inTier) {
		// This check runs before clamping. A single-tier range at tier 3 asked for tier 5 clamps
		// to 3 and returns an equal copy, not this.
		if(isTierEqualTo(inTier)){
			return this;
		}

		// Tiers outside the range are clamped, not rejected. With tiers 1–10, tier 11 becomes 10
		// and tier 0 becomes 1.
		inTier = Ints.constrainToRange(inTier, _range.getFirstTierIndex(), _range.getLastTierIndex());
		final IBlockRange reducedRange = _range.createSubRange(_range.getFirstBayIndex(), _range.getLastBayIndex(), _range.getFirstCellIndex(), _range.getLastCellIndex(), inTier, inTier);
		return copyWithRange(reducedRange);
	}

	protected BasicCoordinate copyWithRange(final IBlockRange inRange) {
		final BasicCoordinate copy = new BasicCoordinate(inRange);
		copy._coordinate.setCoordinate(_coordinate);
		copy._binGkey = _binGkey;
		return copy;
	}

	@Override
	public ICoordinate withGroundTier() {
		return withTier(getFirstTierIndex());
	}

	boolean isTierEqualTo(final int inTier) {
		return _range.getFirstTierIndex() == inTier && _range.getLastTierIndex() == inTier;
	}

	@Override
	public void setBinGkey(final Long inGkey) {
		// Setting the same value again passes, while a different value throws
		// IllegalStateException. A null first value passes the state check but fails checkNotNull
		// with NullPointerException.
		checkState(_binGkey == null || Objects.equals(inGkey, _binGkey), "binGkey already set");
		_binGkey = checkNotNull(inGkey);
	}

	@Override
	public double distanceTo(final ICoordinate inOther) {
		final double x = inOther.getXCoord() - getXCoord();
		final double y = inOther.getYCoord() - getYCoord();
		// Only the planar x/y point counts here; tiers and ranges are ignored.
		return Math.hypot(x, y);
	}

	@Override
	public ICoordinate transform(final AffineTransformation inTransformation) {
		final BasicCoordinate copy = copyWithRange(_range);
		// The transform reads from this point and writes into the copy's point, so this coordinate
		// keeps its position.
		inTransformation.transform(_coordinate, copy._coordinate);
		return copy;
	}

	@Override
	public String toString() {
		return "BasicCoordinate{" +
				"_binGkey=" + _binGkey +
				", _range=" + _range +
				'}';
	}

	@Override
	public boolean equals(final Object inO) {
		if (this == inO) {
			return true;
		}
		if (inO == null || getClass() != inO.getClass()) {
			return false;
		}

		final BasicCoordinate that = (BasicCoordinate) inO;

		if (!_range.equals(that._range)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return _range.hashCode();
	}

}
