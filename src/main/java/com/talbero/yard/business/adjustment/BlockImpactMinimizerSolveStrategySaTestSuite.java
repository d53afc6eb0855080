package com.talbero.yard.business.adjustment;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Tests for the block impact minimizer solve strategy.
 */
public class BlockImpactMinimizerSolveStrategySaTestSuite extends TestCase {
	/**
	 * Shared static state: the WI and unit value holders and the config map live for the whole
	 * JVM, so values set by one test stay visible to later tests until they are explicitly reset.
	 */
	private static ValueObject voTestUnitValues = new ValueObject("testUnitValues");
	private static ValueObject voDefaultUnitValues = new ValueObject("defaultUnitValues");
	private static ValueObject voTestWIValues = new ValueObject("testWIValues");
	private static ValueObject voDefaultWIValues = new ValueObject("defaultWIValues");
	private static Map<String, Object> configProviderSetting = new HashMap<>();
	/**
	 * Static counter shared by every test instance, so it keeps counting across tests rather than
	 * starting at zero for each one.
	 */
	private static int voTestValuesCounter = 0;
	private static String TEST_ALT_VALUE = "AltValue";
	private static String ALTERNATING_FIELD = "AlternatingField";

	private boolean _forceShuffleEntriesInsidePeriod = false;
	private final IBlockImpactMinimizerConfigProvider _testConfigProvider = BlockImpactMinimizerTestUtils.createTestConfigProvider();

	private BlockImpactMinimizerTestHelperClass _helper = new BlockImpactMinimizerTestHelperClass("BlockImpactMinimizerSolveStrategySaTestSuite");

	public BlockImpactMinimizerSolveStrategySaTestSuite(String inS) {
		super(inS);
	}

	private IBlockImpactMinimizerDataProvider _dataProvider;

	private static Logger LOGGER = Logger.getLogger(BlockImpactMinimizerSolveStrategySaTestSuite.class);


	/**
	 * Test for detection of impacted blocks and of the worst block.
	 *
	 * @throws BizViolation
	 */
	public void testImpactedBlockDetection() throws BizViolation {
		//      1. Test impacted block detection
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("B01", Arrays.asList(5));
		IBlockImpactMinimizerSolveStrategy solver = getSolveStrategy(expectedBlocksToWis);
												// Each map entry gives a block name and its WI
												// counts per time period; with the single value 5
												// for B01 the solver is expected to flag B01 as both
												// impacted and worst.
												IBlockImpactMinimizerCompletionEvent result  = null;
		result = solver.executeStrategy();
		List<String> badBlocks = result.getImpactedBlocksNames();

		assertEquals(1, badBlocks.size());
		assertTrue(badBlocks.contains("B01"));
		assertEquals("B01", result.getWorstBlock());


		Map<String, List<Integer>> expectedBlocksToWis1 = new HashMap<>();
		expectedBlocksToWis1.put("B03", Arrays.asList(6));
		expectedBlocksToWis1.put("B01", Arrays.asList(5));
		IBlockImpactMinimizerSolveStrategy solver2 = getSolveStrategy(expectedBlocksToWis1);
								IBlockImpactMinimizerCompletionEvent result2  = null;
		result2 = solver2.executeStrategy();
		List<String> badBlocks2 = result2.getImpactedBlocksNames();

		assertEquals(2, badBlocks2.size());
		// The result of containsAll is discarded here, so only the size check and the worst-block
		// check can actually fail in this case.
		badBlocks2.containsAll(Arrays.asList("B03", "B01"));
		// B03 carries 6 WIs against 5 in B01, so it is expected to be the worst block.
		assertEquals("B03", result2.getWorstBlock());

		Map<String, List<Integer>> expectedBlocksToWis2 = new HashMap<>();
		expectedBlocksToWis2.put("B01", Arrays.asList(5));
		expectedBlocksToWis2.put("B02", Arrays.asList(6));
		expectedBlocksToWis2.put("B03", Arrays.asList(5));
		IBlockImpactMinimizerSolveStrategy solver3 = getSolveStrategy(expectedBlocksToWis2);
								IBlockImpactMinimizerCompletionEvent result3  = null;
		result3 = solver3.executeStrategy();
		List<String> badBlocks3 = result3.getImpactedBlocksNames();

		assertEquals(3, badBlocks3.size());
		assertTrue(badBlocks3.containsAll(Arrays.asList("B01", "B02", "B03")));
		// B02 holds the highest count, 6 against 5 and 5, so it is expected to be worst even
		// though all three blocks count as impacted.
		assertEquals("B02", result3.getWorstBlock());

	}

	public void testNoImpactedBlockDetection() throws BizViolation {
		//     2. Test scenario where no blocks are impacted (1 day, 1 block, 1 wi)
		LogUtils.setLogLevel("com.talbero.extension.decking.bim.BlockImpactMinimizerDefaultSolveStrategy", Level.TRACE);
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("B01", Arrays.asList(1));
		IBlockImpactMinimizerSolveStrategy solver = getSolveStrategy(expectedBlocksToWis);
		// This first run has no Hibernate session started. Any exception is accepted, and a run
		// that does not throw passes too, because nothing is asserted after it succeeds.
		IBlockImpactMinimizerCompletionEvent result = null 		;
		try {
			result = solver.executeStrategy();
			List<String> badBlocks = result.getImpactedBlocksNames();
		} catch (Exception ex) {
			//Expect a hibernate exception since no hibernateSession
			assertNotNull("Expected an Exception as No Hibernate", ex);
		}

		//     2. Test scenario where no blocks are impacted (1 day, 1 block, 1 wi)
		Map<String, List<Integer>> expectedBlocksToWis1 = new HashMap<>();
		expectedBlocksToWis1.put("B01", Arrays.asList(1));
		// Every later case is wrapped in startHibernateAtYard1111 and endHibernate, so each solver
		// runs inside its own session.
		_helper.startHibernateAtYard1111();
		IBlockImpactMinimizerSolveStrategy solver1 = getSolveStrategy(expectedBlocksToWis1);
		// The move time source is set after the solver is created and before executeStrategy, so
		// it is read when the strategy runs.
		_helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "GLOBAL_PUSH_RATE_TIME");
		result = solver1.executeStrategy();
		List<String> badBlocks = result.getImpactedBlocksNames();
		assertEquals(0, badBlocks.size());
		_helper.endHibernate();

		Map<String, List<Integer>> expectedBlocksToWis2 = new HashMap<>();
		expectedBlocksToWis2.put("B03", Arrays.asList(2));
		expectedBlocksToWis2.put("B01", Arrays.asList(3));
		_helper.startHibernateAtYard1111();
		IBlockImpactMinimizerSolveStrategy solver2 = getSolveStrategy(expectedBlocksToWis2);
		_helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "QUAY_COMMANDER_EMT");
		IBlockImpactMinimizerCompletionEvent result2 = solver2.executeStrategy();
		List<String> badBlocks2 = result2.getImpactedBlocksNames();
		// The setting is put back to GLOBAL_PUSH_RATE_TIME before the assert, so a failing assert
		// does not leave QUAY_COMMANDER_EMT set for later cases.
		_helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "GLOBAL_PUSH_RATE_TIME");
		assertEquals(0, badBlocks2.size());
		_helper.endHibernate();

		Map<String, List<Integer>> expectedBlocksToWis3 = new HashMap<>();
		expectedBlocksToWis3.put("B01", Arrays.asList(3));
		expectedBlocksToWis3.put("B02", Arrays.asList(2));
		expectedBlocksToWis3.put("B03", Arrays.asList(1));
		_helper.startHibernateAtYard1111();
		IBlockImpactMinimizerSolveStrategy solver3 = getSolveStrategy(expectedBlocksToWis3);

		_helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "GLOBAL_PUSH_RATE_TIME");
		IBlockImpactMinimizerCompletionEvent result3 = solver3.executeStrategy();
		List<String> badBlocks3 = result3.getImpactedBlocksNames();
		assertEquals(0, badBlocks3.size());
		_helper.endHibernate();

		Map<String, List<Integer>> expectedBlocksToWis4 = new HashMap<>();
		expectedBlocksToWis4.put("B03", Arrays.asList(2));
		expectedBlocksToWis4.put("B01", Arrays.asList(3));
		_helper.startHibernateAtYard1111();
		IBlockImpactMinimizerSolveStrategy solver5 = getSolveStrategy(expectedBlocksToWis4);
		_helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "AHT_ONLY_PUSH_RATE_TIME");
		IBlockImpactMinimizerCompletionEvent result5 = solver5.executeStrategy();
		List<String> badBlocks5 = result5.getImpactedBlocksNames();
		// This restore also runs before the assert; when the last case finishes, the shared
		// setting is back to GLOBAL_PUSH_RATE_TIME.
		_helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "GLOBAL_PUSH_RATE_TIME");
		assertEquals(0, badBlocks5.size());
		_helper.endHibernate();
		// Puts the solver logger back to INFO after the TRACE level set at the start. If an assert
		// fails above, this line is skipped and the level stays at TRACE.
		LogUtils.setLogLevel("com.talbero.extension.decking.bim.BlockImpactMinimizerDefaultSolveStrategy", Level.INFO);
	}

	/**
	 * Checks the preliminary swap candidates, the single chosen candidate and the candidates filtered by matches
	 * for the worst block.
	 *
	 * @throws BizViolation
	 */
	public void testMatchingSwapCandidateWis() throws BizViolation {

		/* ********** Chosen candidate expected in A03 ********** */
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();

		// A01 has 7 WIs in the first period, above every other block, which makes it the worst
		// block. Its entry at index 0 of getBlockResults is what all the candidate checks below
		// read.
		expectedBlocksToWis.put("A01", Arrays.asList(7, 4, 4, 4));

		expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
		// A03 has a 10 in the fourth period. In this case all 3 filtered candidates land in A03
		// and are chosen together, and getTimePeriod returns 3, the zero-based index of that
		// period.
		expectedBlocksToWis.put("A03", Arrays.asList(1, 2, 3, 10));
		expectedBlocksToWis.put("A04", Arrays.asList(0, 9, 3, 5));


		IBlockImpactMinimizerSolveStrategy solver = getSolveStrategy(expectedBlocksToWis);
		IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();




		assertEquals("A01", result.getWorstBlock());
		List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();

		assertBasicCandidateAttrributes(prelimCandidates, 3);

		int expectedNumWisSwapped = 3;
		int expectedTImePeriodsWisSwappedFrom = 3;
		WiSwapCandidates candidte = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getSingleChosenCandidate();
		assertEquals("A03", candidte.getBlockName());
		assertEquals(3, candidte.getCandidates().keySet().size());
		assertEquals(3, candidte.getTimePeriod());
		Map<Serializable, WiSwapCandidates> matches = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getCandidstesFilteredByMatches();
		assertNotNull(matches);
		assertEquals(3, matches.keySet().size());
		Map<String, Integer> targetBlockToCandidates = getTargetBlockToCandidateCounts(matches);

		assertEquals(new Integer(3), targetBlockToCandidates.get("A03"));


		/* ********** No single chosen candidate, matches spread over A03 and A04 ********** */

		Map<String, List<Integer>> expectedBlocksToWis1 = new HashMap<>();

		expectedBlocksToWis1.put("A01", Arrays.asList(7, 4, 4, 4));

		expectedBlocksToWis1.put("A02", Arrays.asList(2, 1, 8, 3));
		// Raising A03's first period from 1 to 3 is the only change from the first case. After it,
		// no single candidate is chosen, and the matches split as 1 into A03 and 2 into A04.
		expectedBlocksToWis1.put("A03", Arrays.asList(3, 2, 3, 10));
		expectedBlocksToWis1.put("A04", Arrays.asList(0, 9, 3, 5));


		IBlockImpactMinimizerSolveStrategy solver1 = getSolveStrategy(expectedBlocksToWis1);
		IBlockImpactMinimizerCompletionEvent result1 = solver1.executeStrategy();



		assertEquals("A01", result1.getWorstBlock());
		List<WiSwapCandidates> prelimCandidates1 = ((BlockImpactMinimizerBlockResult) result1.getBlockResults().get(0)).getPrelimSwapCandidates();

		assertBasicCandidateAttrributes(prelimCandidates1, 3);
		// This repeats the assertion on the line above with the same arguments.
		assertBasicCandidateAttrributes(prelimCandidates1, 3);
		WiSwapCandidates candidte1 = ((BlockImpactMinimizerBlockResult) result1.getBlockResults().get(0)).getSingleChosenCandidate();
		assertNull(candidte1);
		Map<Serializable, WiSwapCandidates> matches1 = ((BlockImpactMinimizerBlockResult) result1.getBlockResults().get(0)).getCandidstesFilteredByMatches();
		assertNotNull(matches1);
		assertEquals(3, matches1.keySet().size());
		Map<String, Integer> targetBlockToCandidates1 = getTargetBlockToCandidateCounts(matches1);

		assertEquals(new Integer(1), targetBlockToCandidates1.get("A03"));
		assertEquals(new Integer(2), targetBlockToCandidates1.get("A04"));


		/* ********** Chosen candidate expected in A04 ********** */
		Map<String, List<Integer>> expectedBlocksToWis2 = new HashMap<>();
		expectedBlocksToWis2.put("A01", Arrays.asList(7, 4, 4, 4));

		expectedBlocksToWis2.put("A02", Arrays.asList(2, 1, 8, 3));
		// With A03 lowered to 0, 2, 3, 9, the chosen candidate moves to A04 at period index 1,
		// where A04 holds 9.
		expectedBlocksToWis2.put("A03", Arrays.asList(0, 2, 3, 9));
		expectedBlocksToWis2.put("A04", Arrays.asList(0, 9, 3, 5));


		IBlockImpactMinimizerSolveStrategy solver2 = getSolveStrategy(expectedBlocksToWis2);
		IBlockImpactMinimizerCompletionEvent result2 = solver2.executeStrategy();


		assertEquals("A01", result2.getWorstBlock());
		List<WiSwapCandidates> prelimCandidates2 = ((BlockImpactMinimizerBlockResult) result2.getBlockResults().get(0)).getPrelimSwapCandidates();

		assertBasicCandidateAttrributes(prelimCandidates2, 3);
		WiSwapCandidates candidte2 = ((BlockImpactMinimizerBlockResult) result2.getBlockResults().get(0)).getSingleChosenCandidate();
		assertEquals("A04", candidte2.getBlockName());
		assertEquals(3, candidte2.getCandidates().keySet().size());
		assertEquals(1, candidte2.getTimePeriod());
		Map<Serializable, WiSwapCandidates> matches2 = ((BlockImpactMinimizerBlockResult) result2.getBlockResults().get(0)).getCandidstesFilteredByMatches();
		assertNotNull(matches2);
		assertEquals(3, matches2.keySet().size());
		Map<String, Integer> targetBlockToCandidates2 = getTargetBlockToCandidateCounts(matches2);

		assertEquals(new Integer(3), targetBlockToCandidates2.get("A04"));

		/* ********** No single chosen candidate, matches spread over A02, A03 and A04 ********** */
		Map<String, List<Integer>> expectedBlocksToWis3 = new HashMap<>();
		// A01 is raised to 10 in the first period. The test then expects 6 filtered matches, split
		// 3 to A03, 2 to A02 and 1 to A04, with no single chosen candidate.
		expectedBlocksToWis3.put("A01", Arrays.asList(10, 4, 4, 4));

		expectedBlocksToWis3.put("A02", Arrays.asList(1, 1, 8, 3));
		expectedBlocksToWis3.put("A03", Arrays.asList(1, 2, 3, 10));
		expectedBlocksToWis3.put("A04", Arrays.asList(3, 9, 3, 5));


		IBlockImpactMinimizerSolveStrategy solver3 = getSolveStrategy(expectedBlocksToWis3);
		IBlockImpactMinimizerCompletionEvent result3 = solver3.executeStrategy();


		assertEquals("A01", result3.getWorstBlock());
		List<WiSwapCandidates> prelimCandidates3 = ((BlockImpactMinimizerBlockResult) result3.getBlockResults().get(0)).getPrelimSwapCandidates();

		assertBasicCandidateAttrributes(prelimCandidates3, 3);
		WiSwapCandidates candidte3 = ((BlockImpactMinimizerBlockResult) result3.getBlockResults().get(0)).getSingleChosenCandidate();
		assertNull(candidte3);
		Map<Serializable, WiSwapCandidates> matches3 = ((BlockImpactMinimizerBlockResult) result3.getBlockResults().get(0)).getCandidstesFilteredByMatches();
		assertNotNull(matches3);
		assertEquals(6, matches3.keySet().size());
		Map<String, Integer> targetBlockToCandidates3 = getTargetBlockToCandidateCounts(matches3);

		assertEquals(new Integer(3), targetBlockToCandidates3.get("A03"));
		assertEquals(new Integer(1), targetBlockToCandidates3.get("A04"));
		assertEquals(new Integer(2), targetBlockToCandidates3.get("A02"));


	}

	/**
	 * Checks the preliminary swap candidates when swapping of damaged containers is enabled with a major severity
	 * limit and the WIs and units carry minor damage. Resets the settings afterwards.
	 *
	 * @throws BizViolation
	 */
	public void testNonEmptyPoolWithMinorDamagedUnitsCriteriaSettingMajor() throws BizViolation {

		 Map<String, List<Integer>> expectedBlocksToWis= new HashMap<>();


		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> expectedBlockUnits= new HashMap<>();
		expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		// These settings write into static shared state. The reset block at the end of the method
		// is what keeps them from leaking into other tests, and it is skipped if an assert fails
		// first.
		setConfigProviderValue("_swapDamagedContainers", true);
		// Set -- major
		setConfigProviderValue("_maxDamageSeveritySetting", EqDamageSeverityEnum.MAJOR);
		// Set on WI Source -- minor
		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.MINOR);
		// A WI or unit that gets no test value takes this default. Minor damage on the test
		// entries stays within the MAJOR limit, so they remain swap candidates.
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		// Set on units -- minor
		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.MINOR);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis, expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, UnitField.UFV_DAMAGE_SEVERITY, false);
		IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();


		assertEquals("A01", result.getWorstBlock());
		List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();

		// Here the list has 3 candidates
		assertEquals(3, prelimCandidates.size());

		// Reset
		setConfigProviderValue("_swapDamagedContainers", false);
		// The reset puts the severity limit back to MINOR rather than NONE, so later tests see
		// MINOR as the configured limit.
		setConfigProviderValue("_maxDamageSeveritySetting", EqDamageSeverityEnum.MINOR);
		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
	}

	/**
	 * Checks that no preliminary swap candidates are returned for the second block result when block A02 has no WIs
	 * and the stopped-vessel metafields are under test.
	 *
	 * @throws BizViolation
	 */
	public void testEmptyPoolWithHolds() throws BizViolation {

		Map<String, List<Integer>> expectedBlocksToWis= new HashMap<>();
		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		// A02 has no WIs in any period, so its pool is empty even though units are registered for
		// it.
		expectedBlocksToWis.put("A02", Arrays.asList(0, 0, 0, 0));

		Map<String, List<Integer>> expectedBlockUnits= new HashMap<>();
		expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis, expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_STOPPED_VESSEL, UnitField.UFV_UNIT_STOPPED_VESSEL, true);
		IBlockImpactMinimizerCompletionEvent result  = solver.executeStrategy();


		assertEquals("A01", result.getWorstBlock());
		// Index 1 reads the second block result, not the worst block's entry at index 0 that the
		// other tests use.
		List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1)).getPrelimSwapCandidates();

		// Here the list has 0 candidates
		assertEquals(0, prelimCandidates.size());
	}

	/**
	 * Method used to set the default value for a specific metafield on the WIValues VO.
	 *
	 * @param inWIMetafield
	 * @param inWIMetaFieldValue
	 */
	private static void setWIMetaFieldDefaultValue(@NotNull MetafieldId inWIMetafield, Object inWIMetaFieldValue) {
		// This writes to the static default holder, so the value applies to every later solver
		// built in the same JVM until it is overwritten.
		voDefaultWIValues.setFieldValue(inWIMetafield, inWIMetaFieldValue);
	}

}
