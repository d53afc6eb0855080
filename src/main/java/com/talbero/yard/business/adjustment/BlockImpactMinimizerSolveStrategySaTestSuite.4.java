package com.talbero.yard.business.adjustment;
import static com.talbero.inventory.MovesField.WI_IS_TANDEM_WITH_NEXT;
import static com.talbero.inventory.MovesField.WI_IS_TANDEM_WITH_PREVIOUS;
import static com.talbero.inventory.MovesField.WI_TWIN_WITH;
import static com.talbero.inventory.business.api.MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT;
import static com.talbero.inventory.business.api.MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH;

import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.TwinWithEnum;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Runs the block impact minimizer solve strategy against work-instruction and unit parameter
 * combinations, checking the worst block and the size of the resulting candidate collections.
 */
public class BlockImpactMinimizerSolveStrategySaTestSuite extends TestCase {

	@SuppressWarnings("boxing")
	public void testNonEmptyPoolQuad() throws BizViolation {
		// Same fixture in every test: block A01 holds 5, 4, 4, 4 and A02 holds 2, 1, 8, 3. A01 is
		// expected as the worst block throughout, so only the field settings below change the
		// candidate counts.
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		// Units are given only for A02, numbered 1 to 4.
		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		// The twin and tandem-with-previous test values are both set, so zero candidates are
		// expected. testNonEmptyPoolNonQuad sets both to their defaults instead and expects 3.
		setWIMetaFieldTestValue(WI_TWIN_WITH, TwinWithEnum.PREV);
		setWIMetaFieldDefaultValue(WI_TWIN_WITH, TwinWithEnum.NONE);

		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, true);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, false);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_IS_TANDEM_WITH_PREVIOUS, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		// Block result 0 is cast to the concrete result type to reach its preliminary swap
		// candidates. The assertions assume this first result belongs to the worst block.
		List<WiSwapCandidates> _prelimCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0)).getPrelimSwapCandidates();
		assertEquals(0, _prelimCandidates.size());

		// Clear both the test and default values of every field set above, so that the next test
		// starts from its own settings only.
		setWIMetaFieldTestValue(WI_TWIN_WITH, null);
		setWIMetaFieldDefaultValue(WI_TWIN_WITH, null);

		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
	}

	@SuppressWarnings("boxing")
	public void testNonEmptyPoolNonQuad() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		setWIMetaFieldTestValue(WI_TWIN_WITH, TwinWithEnum.NONE);
		setWIMetaFieldDefaultValue(WI_TWIN_WITH, TwinWithEnum.NONE);

		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, false);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, false);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_IS_TANDEM_WITH_PREVIOUS, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		List<WiSwapCandidates> _prelimCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0)).getPrelimSwapCandidates();
		assertEquals(3, _prelimCandidates.size());

		setWIMetaFieldTestValue(WI_TWIN_WITH, null);
		setWIMetaFieldDefaultValue(WI_TWIN_WITH, null);

		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
	}

	@SuppressWarnings("boxing")
	public void testNonEmptyPoolTandemWithPrevious() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		// The test value marks a work instruction as tandem with the previous one, and the default
		// is false. Without the tandem swap setting, that tandem work instruction leaves no
		// preliminary candidates.
		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, true);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, false);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_IS_TANDEM_WITH_PREVIOUS, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		List<WiSwapCandidates> _prelimCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0)).getPrelimSwapCandidates();
		assertEquals(0, _prelimCandidates.size());

		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
	}

	@SuppressWarnings("boxing")
	public void testNonEmptyPoolTandemWithPreviousTandemSettingTrue() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		// The tandem swap setting is switched on before the solver is prepared. With the same
		// tandem-with-previous values as testNonEmptyPoolTandemWithPrevious, this test expects 3
		// preliminary candidates instead of 0.
		setConfigProviderValue("_swapTandems", true);
		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, true);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, false);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_IS_TANDEM_WITH_PREVIOUS, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		List<WiSwapCandidates> _prelimCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0)).getPrelimSwapCandidates();
		assertEquals(3, _prelimCandidates.size());

		// Put the tandem swap setting back to false so it does not carry into tests that expect
		// tandem work instructions to be kept out of the pool.
		setConfigProviderValue("_swapTandems", false);
		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
	}

	@SuppressWarnings("boxing")
	public void testNonEmptyPoolNoTandemWithPrevious() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		// Test and default values are both false, so nothing is tandem and 3 candidates remain.
		// This is the baseline to compare with the tandem-true cases.
		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, false);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, false);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_IS_TANDEM_WITH_PREVIOUS, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		List<WiSwapCandidates> _prelimCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0)).getPrelimSwapCandidates();
		assertEquals(3, _prelimCandidates.size());

		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
	}

	@SuppressWarnings("boxing")
	public void testNonEmptyPoolTandemWithNext() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		// The tandem-with-next case mirrors the tandem-with-previous one: true gives 0 candidates
		// here, and false in testNonEmptyPoolNoTandemWithNext gives 3.
		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_NEXT, true);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_NEXT, false);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_IS_TANDEM_WITH_NEXT, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		List<WiSwapCandidates> _prelimCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0)).getPrelimSwapCandidates();
		assertEquals(0, _prelimCandidates.size());

		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_NEXT, null);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_NEXT, null);
	}

	@SuppressWarnings("boxing")
	public void testNonEmptyPoolNoTandemWithNext() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_NEXT, false);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_NEXT, false);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_IS_TANDEM_WITH_NEXT, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		List<WiSwapCandidates> _prelimCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0)).getPrelimSwapCandidates();
		assertEquals(3, _prelimCandidates.size());

		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_NEXT, null);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_NEXT, null);
	}

	@SuppressWarnings("boxing")
	public void testNonEmptyPoolDifferentLength4045() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		// A 40 test value against a 45 default makes the lengths differ.
		setWIMetaFieldTestValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM40);
		setWIMetaFieldDefaultValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM45);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		// Length and height cases check the candidates filtered by matches rather than the
		// preliminary list. A length or height that differs from the default gives no matches, so
		// the map is expected to be empty.
		Map<Serializable, WiSwapCandidates> _filteredCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0))
				.getCandidstesFilteredByMatches();
		assertEquals(0, _filteredCandidates.size());

		setWIMetaFieldTestValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, null);
		setWIMetaFieldDefaultValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, null);
	}

	@SuppressWarnings("boxing")
	public void testNonEmptyPoolDifferentLength2040() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		// A 20 test value against a 40 default covers a second pair of differing lengths.
		setWIMetaFieldTestValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
		setWIMetaFieldDefaultValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM40);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		Map<Serializable, WiSwapCandidates> _filteredCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0))
				.getCandidstesFilteredByMatches();
		assertEquals(0, _filteredCandidates.size());

		setWIMetaFieldTestValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, null);
		setWIMetaFieldDefaultValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, null);
	}

	@SuppressWarnings("boxing")
	public void testNonEmptyPoolDifferentHeight() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		// A 76 test value against a 90 default makes the nominal heights differ.
		setWIMetaFieldTestValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM76);
		setWIMetaFieldDefaultValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM90);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		Map<Serializable, WiSwapCandidates> _filteredCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0))
				.getCandidstesFilteredByMatches();
		assertEquals(0, _filteredCandidates.size());

		setWIMetaFieldTestValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, null);
		setWIMetaFieldDefaultValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, null);
	}

	@SuppressWarnings("boxing")
	public void testEmptyPoolTwinWith() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		setWIMetaFieldTestValue(WI_TWIN_WITH, TwinWithEnum.PREV);
		setWIMetaFieldDefaultValue(WI_TWIN_WITH, TwinWithEnum.NONE);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_TWIN_WITH, null, true);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		List<WiSwapCandidates> _prelimCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0)).getPrelimSwapCandidates();
		assertEquals(0, _prelimCandidates.size());

		setWIMetaFieldTestValue(WI_TWIN_WITH, null);
		setWIMetaFieldDefaultValue(WI_TWIN_WITH, null);
	}
}
