/*
 * Gives each stow unit a stow position and an identity key, each of which can be set only once.
 * The key is built from either a UFV gkey or a TBDU gkey, and it alone decides whether two units
 * count as the same.
 */
package com.talbero.yard.business.stow2.model;

import java.util.Optional;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Common functionality for all IStowUnit implementations
 */
public abstract class AbstractStowUnit implements IStowUnit {

	private IStowPosition _stowPosition;
	/**
	 * Set only through setIdentifierKey, so a unit gets exactly one key: calling setUfvGkey and
	 * then setTbduGkey, or either one twice, fails the state check.
	 */
	private Object        _idKey;
	private Long          _ufvGkey;
	private Long          _tbduGkey;

	@Override
	public final IStowPosition getStowPosition() {
		return _stowPosition;
	}

	@Override
	public final void setStowPosition(IStowPosition inPosition) {
		// A second call fails even when it passes the same position.
		checkState(_stowPosition == null, "stow position has already been set");
		_stowPosition = checkNotNull(inPosition);
	}

	public final void setUfvGkey(Long inUfvGkey) {
		_ufvGkey = checkNotNull(inUfvGkey);
		setIdentifierKey("UFV:" + inUfvGkey);
	}

	@Override
	public final Optional<Long> getUfvGkey() {
		return Optional.ofNullable(_ufvGkey);
	}

	public final void setTbduGkey(Long inTbduGkey) {
		_tbduGkey = checkNotNull(inTbduGkey);
		setIdentifierKey("TBDU:" + inTbduGkey);
	}

	@Override
	public final Optional<Long> getTbduGkey() {
		return Optional.ofNullable(_tbduGkey);
	}

	private void setIdentifierKey(Object inKey) {
		checkState(_idKey == null, "idKey has already been set");
		_idKey = checkNotNull(inKey);
	}

	@Override
	public final boolean isSameUnit(IStowUnit inOther) {
		// Requires this unit's key to be set; for example UFV:42 matches UFV:42 but not TBDU:42,
		// even though the gkeys are equal.
		return _idKey.equals(inOther.getIdentifierKey());
	}

	@Override
	public final Object getIdentifierKey() {
		return _idKey;
	}

	@Override
	public String toString() {
		return "StowUnit[" + _idKey + ']';
	}
}
