package com.talbero.yard.business.stow2.model;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Doesn't have an opinion on specific details (cross cache needs vs DB represented stowables), just tier and primary stack gkey.
 * This will just refer to a stow position on stack and tier specified by primary stack gkey and tier, on its own.
 * To set overhang stacks in case of special unit, use base stow position and set overhang stacks using setOverhangStacks(of(inPrimaryGKey, insideoverhangGKey, outsideoverhangGKey));
 * This means the special unit is using inTier over primary, inside and outside stacks.
 * The overhang stacks must contain the primary stack gkey and can only be set once.
 *
 * In normal cases, overhang stacks are never set and getOverhangStacks returns an empty list.
 */
public class BaseStowPosition implements IStowPosition {

	private final Long _primaryStackGkey;
	private final int _tier;
	private final String _posSlot;
	/**
	 * Empty by default; an empty list means the unit occupies only the primary stack.
	 */
	private ImmutableList<Long> _overhangStacks = ImmutableList.of();

	public BaseStowPosition(Long inPrimaryStackGkey, int inTier, String inPosSlot) {
		_primaryStackGkey = checkNotNull(inPrimaryStackGkey);
		_tier = inTier;
		// When no slot name is given, a label is built from the tier, e.g. tier 3 gives "tier-3";
		// it is used only by toString.
		if (inPosSlot != null){
			_posSlot = inPosSlot;
		}else {
			_posSlot = "tier-"+inTier;
		}
	}

	@Override
	@NotNull
	public Long getPrimaryStackGkey() {
		return _primaryStackGkey;
	}

	@Override
	public int getTier() {
		return _tier;
	}

	@Override
	public Collection<Long> getOverhangStacks() {
		return _overhangStacks;
	}

	@Override
	public void setOverhangStacks(Collection<Long> inOverhangStacks) {
		// The primary check runs first, so an invalid list is rejected even when overhang stacks
		// are already set.
		checkState(inOverhangStacks.contains(_primaryStackGkey), "overhang stacks must contain primary stack gkey");
		// Set-once rule: a second call throws even if the new list matches the first.
		checkState(_overhangStacks.isEmpty(), "overhang stacks has already been set");
		// Copied so later changes to the caller's collection cannot alter this position.
		_overhangStacks = ImmutableList.copyOf(inOverhangStacks);
	}

	@Override
	public String toString() {
		return "StowPosition[" + _primaryStackGkey + ':' + _posSlot + ']';
	}
}
