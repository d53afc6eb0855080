/*
 * Holds the result of an overhang check for one stack and nominal length: the covered range, its
 * high and low ends, the overhung and intruding stack keys, and whether the overhang leaves the
 * owning block.
 */
package com.talbero.yard.business.layout;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;

import java.util.Collection;

public interface IOverhangData {

	EquipNominalLengthEnum getNominalLength();

	Long getStackGkey();

	ICoordinate getOverhangRange();

	Collection<Long> getOverhangStackGkeys();

	boolean isOverhangOutsideBlock();

	Collection<Long> getIntruderStackGkeys();

	IBlock getOwningBlock();

	ICoordinate getHighCoordinate();

	ICoordinate getLowCoordinate();
}
