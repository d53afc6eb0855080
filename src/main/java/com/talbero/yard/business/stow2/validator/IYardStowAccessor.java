/*
 * Loads stow data for validation. It returns unit maps keyed by Long for the requested UFV or TBDU
 * gkeys, and stacks and occupants for the given yard gkeys, with occupants loaded for a given time
 * frame.
 */
package com.talbero.yard.business.stow2.validator;

import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;

import java.util.Collection;
import java.util.Map;

public interface IYardStowAccessor {

    Map<Long, IStowUnit> accessUfvsForStow(Collection<Long> inRequestedUfvGkeys);

    Map<Long, IStowUnit> accessTbdusForStow(Collection<Long> inRequestedTbduGkeys);

    Collection<IStowStack> accessStacks(Collection<Long> inYrdgToLoadStacks);

    Collection<IStowUnit> accessOccupants(Collection<Long> inYrdgToLoadOcc, TimeFrame inTimeFrame);

}
