/*
 * Describes a view that maps keys of bins and yard stacks to coordinates within one block group,
 * and extends HasBlocks so its blocks can be looked up and iterated. Stack lookups can widen a
 * coordinate by a nominal container length to cover overhang. getStackOverhangData reports which
 * neighbouring stacks that overhang reaches, optionally counting intruders above the stack.
 */
package com.talbero.yard.business.layout;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;

import java.util.Collection;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public interface IBinCoordinateProvider extends HasBlocks {

	@NotNull
	IBlockGroup getBlockGroup();

	boolean containsBin(Long inGkey);

	boolean containsYardStack(Long stackGkey);

	/**
	 * Overloads the HasBlocks default, taking a key instead of a range.
	 */
	IBlock findBlockContaining(Long inGkey);

	@NotNull
	Optional<ICoordinate> getCoordinate(Long inGkey);

	@NotNull
	ICoordinate getStackCoordinate(@NotNull Long inStackGkey);

	@NotNull
	ICoordinate getStackCoordinateWithOverhang(@NotNull Long inStackGkey, @NotNull EquipNominalLengthEnum inNominalLength);

	@NotNull
	IOverhangData getStackOverhangData(@NotNull Long inStackGkey, @NotNull EquipNominalLengthEnum inNominalLength, boolean includeAboveStackIntruders);

	@NotNull
	Long getStackGkey(String inBlockName, int inBay, int inRow);

	Collection<Long> findStackGkeysForRange(IBlockRange inRange);

	Collection<ICoordinate> getAllStacks();

	Collection<ICoordinate> getAllSections();

}
