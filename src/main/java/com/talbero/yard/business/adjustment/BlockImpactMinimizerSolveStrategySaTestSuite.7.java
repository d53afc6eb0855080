package com.talbero.yard.business.adjustment;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;
import org.jetbrains.annotations.NotNull;

public class BlockImpactMinimizerSolveStrategySaTestSuite extends TestCase {

	private static Map<String, Integer> getTargetBlockToCandidateCounts(Map<Serializable, WiSwapCandidates> inMatches) {

		Map<String, Integer> targetBlockToCandidates = new HashMap<>();

		// Sums candidate-key counts per target block; since each entry is asserted to hold exactly
		// one key, each total equals the number of entries for that block, e.g. two entries in
		// "A02" give A02 -> 2.
		for (Map.Entry<Serializable, WiSwapCandidates> serializableWiSwapCandidatesEntry : inMatches.entrySet()) {
			WiSwapCandidates target = serializableWiSwapCandidatesEntry.getValue();
			// Fails the test if any target carries zero or several candidate keys, so the
			// per-block totals below can be read as entry counts.
			assertEquals(1, target.getCandidates().keySet().size());
			String itBlock = target.getBlockName();
			// The first entry for a block seeds the count; later entries add to it, so a missing
			// key is treated as zero rather than throwing on unboxing.
			if (targetBlockToCandidates.get(itBlock) == null) {
				targetBlockToCandidates.put(itBlock, target.getCandidates().keySet().size());
			} else {
				int oldSize = targetBlockToCandidates.get(itBlock);
				targetBlockToCandidates.put(itBlock, oldSize + target.getCandidates().keySet().size());
			}
		}
		return targetBlockToCandidates;
	}

	/**
	 * Checks that preliminary candidates span exactly the expected number of distinct blocks, that
	 * none comes from "A01", and that none has time period 0.
	 */
	private static void assertBasicCandidateAttrributes(@NotNull List<WiSwapCandidates> inPrelimCandidates,
	                                                    int inExpeectedNumBlocks) {
		Set<Integer> timePeriods = new HashSet<>();
		Set<String> blockNames = new HashSet<>();

		for (WiSwapCandidates candidte : inPrelimCandidates) {
			blockNames.add(candidte.getBlockName());
			timePeriods.add(candidte.getTimePeriod());
		}

		assertEquals(inExpeectedNumBlocks, blockNames.size());
		// "A01" is the block every test expects as the worst block, so it must never offer
		// candidates to itself.
		assertFalse(blockNames.contains("A01"));
		// A candidate in time period 0 would make this check fail.
		assertFalse(timePeriods.contains(new Integer(0)));
	}

	public void testNonEmptyPoolWithMinorDamagedUnitsCriteriaSettingMinor() throws BizViolation {
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
		expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
		expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		// The damage-severity tests turn on swapping of damaged containers before building the
		// solver, because the solver reads this setting when it is prepared.
		setConfigProviderValue("_swapDamagedContainers", true);

		// Both the work-instruction field and the unit field get the same test severity, with NONE
		// as the default for all other records, so only the seeded records look damaged.
		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.MINOR);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.MINOR);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		// The final flag is false here, which these tests pair with a non-empty pool; the
		// empty-pool tests pass true.
		IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
				expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, UnitField.UFV_DAMAGE_SEVERITY, false);

		IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

		assertEquals("A01", result.getWorstBlock());

		List<WiSwapCandidates> prelimCandidates =
				((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();

		// With MINOR damage and swapping enabled, three preliminary candidates are still expected.
		assertEquals(3, prelimCandidates.size());

		// Reset all values to their original state
		setConfigProviderValue("_swapDamagedContainers", false);

		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
	}

	public void testNonEmptyPoolWithMajorDamagedUnitsCriteriaSettingMinor() throws BizViolation {
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
		expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
		expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		setConfigProviderValue("_swapDamagedContainers", true);

		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.MAJOR);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.MAJOR);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
				expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, UnitField.UFV_DAMAGE_SEVERITY, false);

		IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

		assertEquals("A01", result.getWorstBlock());

		List<WiSwapCandidates> prelimCandidates =
				((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();

		// Same setup as the MINOR test but with MAJOR damage: no preliminary candidates are
		// expected, so damage above the allowed severity removes every candidate.
		assertEquals(0, prelimCandidates.size());

		// Reset all values to their original state
		setConfigProviderValue("_swapDamagedContainers", false);

		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
	}

	public void testNonEmptyPoolWithNoDamagedUnits() throws BizViolation {
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
		expectedBlocksToWis.put("A03", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
		expectedBlockUnits.put("A03", Arrays.asList(1, 2, 3, 4));

		// REPAIRED severity is used as the no-damage case and, without enabling damaged swaps,
		// still leaves three candidates with "A03" chosen.
		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY,
				EqDamageSeverityEnum.REPAIRED);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY,
				EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.REPAIRED);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
				expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, UnitField.UFV_DAMAGE_SEVERITY, false);

		IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

		assertEquals("A01", result.getWorstBlock());

		List<WiSwapCandidates> prelimCandidates =
				((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();

		assertEquals(3, prelimCandidates.size());

		WiSwapCandidates chosenCandidate =
				((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getSingleChosenCandidate();
		// getSingleChosenCandidate is expected to be non-null here; a null would raise a
		// NullPointerException rather than an assertion failure.
		assertEquals("A03", chosenCandidate.getBlockName());

		// Reset all values to their original state
		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
	}

	public void testEmptyPoolWithMinorDamagedUnitsSwapSettingTrueServeritySetToMajor() throws BizViolation {
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
		expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
		expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		setConfigProviderValue("_swapDamagedContainers", true);
		// Raising the maximum allowed severity to MAJOR lets the MINOR-damaged units stay
		// candidates in the empty-pool variant.
		setConfigProviderValue("_maxDamageSeveritySetting", EqDamageSeverityEnum.MAJOR);

		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.MINOR);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.MINOR);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
				expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, UnitField.UFV_DAMAGE_SEVERITY, true);

		IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

		assertEquals("A01", result.getWorstBlock());

		List<WiSwapCandidates> prelimCandidates =
				((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();

		assertEquals(3, prelimCandidates.size());

		// Reset all values to their original state
		setConfigProviderValue("_swapDamagedContainers", false);
		// The reset restores MINOR as the maximum severity, which the other tests depend on.
		setConfigProviderValue("_maxDamageSeveritySetting", EqDamageSeverityEnum.MINOR);

		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
	}

	public void testEmptyPoolWithoutHazards() throws BizViolation {
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
		// The all-zero lists give "A03" no work instructions, so "A01" remains the worst block.
		expectedBlocksToWis.put("A03", Arrays.asList(0, 0, 0, 0));

		Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
		expectedBlockUnits.put("A03", Arrays.asList(1, 2, 3, 4));

		// Hazard tests leave the configuration untouched and need no reset afterwards.
		IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
				expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_GDS_IS_HAZARDOUS, UnitField.UFV_IS_HAZARDOUS, true);

		IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

		assertEquals("A01", result.getWorstBlock());

		List<WiSwapCandidates> prelimCandidates =
				((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1)).getPrelimSwapCandidates();

		assertEquals(3, prelimCandidates.size());

		WiSwapCandidates chosenCandidate =
				((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1)).getSingleChosenCandidate();
		assertEquals("A03", chosenCandidate.getBlockName());
	}

	public void testNonEmptyPoolWithHazards() throws BizViolation {
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
		expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
		expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
				expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_GDS_IS_HAZARDOUS, UnitField.UFV_IS_HAZARDOUS, false);

		IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
		assertEquals("A01", result.getWorstBlock());

		List<WiSwapCandidates> prelimCandidates =
				((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();
		// With hazardous units in a non-empty pool, no preliminary candidates are expected.
		assertEquals(0, prelimCandidates.size());
	}
}
