/*
 * Keeps the occupants of one yard stack, identified by a non-null stack gkey, in the order they
 * were added. Subclasses supply the stack's other properties, while the final methods here fix how
 * units are added, removed and looked up by tier.
 */
package com.talbero.yard.business.stow2.model;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.talbero.yard.business.stow2.model.IStowUnit.atTier;

public abstract class AbstractStowStack implements IStowStack {

	private final Long                    _stackGkey;
	private final List<IStowUnit>         _occupants = new LinkedList<>();

	public AbstractStowStack(@NotNull Long inStackGkey) {
		_stackGkey = checkNotNull(inStackGkey);
	}

	@Override
	public final Collection<IStowUnit> getOccupants() {
		// A read-only view over the live list, so later adds and removals show through it.
		return Collections.unmodifiableList(_occupants);
	}

	@Override
	public final void addOccupant(IStowUnit inUnit) {
		// Duplicates are not rejected, so a unit added twice stays in the list twice.
		_occupants.add(inUnit);
	}

	@Override
	public final boolean removeOccupant(IStowUnit inUnit) {
		// Removes every occupant that isSameUnit matches, not just the first, and returns true if
		// at least one was removed.
		return _occupants.removeIf(inUnit::isSameUnit);
	}

	@Override
	public final Collection<IStowUnit> getOccupantsAtTier(int inTier) {
		// Builds a new list on each call, so later changes to the stack do not affect the returned
		// collection.
		return _occupants.stream().filter(atTier(inTier)).collect(Collectors.toList());
	}

	@Override
	public final Long getStackGkey() {
		return _stackGkey;
	}
}
