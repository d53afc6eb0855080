/*
 * Drives the block impact minimizer solve strategy over synthetic yards and asserts which blocks
 * it flags as impacted, which block it names worst, and how many swap candidates, chosen
 * candidates and matches it yields. Each scenario gives block names mapped to per-period WI or
 * unit counts; a builder turns these into ValueObject maps keyed by a bin ValueObject, hands them
 * to a Groovy-backed data provider, and wraps that provider in a solve strategy with a mock
 * problem solver. Per-field test and default values and config provider settings sit in static
 * state that a test sets before preparing the strategy and resets at its end, so anything left set
 * carries into later tests. When a field is filled, blocks whose name ends in an even number take
 * the test value and odd ones the default. Further tests call the Groovy strategy's grouping and
 * swap methods directly and compare the swap-history parser with reference builders.
 */
package com.talbero.yard.business.adjustment;

import static com.talbero.inventory.MovesField.WI_IS_TANDEM_WITH_NEXT;
import static com.talbero.inventory.MovesField.WI_IS_TANDEM_WITH_PREVIOUS;
import static com.talbero.inventory.MovesField.WI_TWIN_WITH;
import static com.talbero.inventory.business.api.MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT;
import static com.talbero.inventory.business.api.MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH;
import static org.easymock.EasyMock.anyObject;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

import com.google.common.base.Function;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.external.optimization.AbstractDataProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.GroovyHelper;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.talbero.yard.data.access.IBlockImpactMinimizerDataAccessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;
import groovy.lang.GroovyObject;

/**
 * Tests for the block impact minimizer solve strategy.
 *
 * Runs the block impact minimizer solve strategy against work-instruction and unit parameter
 * combinations, checking the worst block and the size of the resulting candidate collections.
 *
 * Raw HashMap constructions are assigned to generic maps throughout, which is why unchecked
 * warnings are suppressed.
 *
 * JUnit 3 runs only public methods whose names start with "test", so the method named with the
 * "nontest" prefix below is never run.
 *
 * Checks the swap-history parser against the old-style builders in BlockImpactMinimizerTestUtils,
 * which serve as the reference. It also checks the Groovy default strategy's WI field swap. Each
 * parity check compares size first, then every key, so a key that only one side writes still
 * fails.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class BlockImpactMinimizerSolveStrategySaTestSuite extends TestCase {
	// Unit field values that buildDataProviderTestBlockInputMapWithUnitAttributes writes into
	// units of even-numbered blocks. The object is static, so a value stays set across test
	// methods until a test overwrites it; a null entry makes the builder fall back to a Boolean
	// parity flag instead.
	private static ValueObject voTestUnitValues = new ValueObject("testUnitValues");
	// Unit field values for odd-numbered blocks, read only when the matching entry in
	// voTestUnitValues is non-null.
	private static ValueObject voDefaultUnitValues = new ValueObject("defaultUnitValues");
	// WI field values for even-numbered blocks. Besides metafield entries it holds two
	// string-keyed entries, under TEST_ALT_VALUE and ALTERNATING_FIELD, which the two-value setter
	// writes so that WI_TWIN_WITH can alternate between two values.
	private static ValueObject voTestWIValues = new ValueObject("testWIValues");
	// WI field values for odd-numbered blocks, read by the builder only when the test value for
	// that same field is non-null.
	private static ValueObject voDefaultWIValues = new ValueObject("defaultWIValues");
	// Config provider settings keyed by names such as "_swapTwins" or "_maxDamageSeveritySetting".
	// prepareBIMSolveStrategyForWiAndUnitParametersTest applies an entry only when it is non-null,
	// so a key never put leaves the config provider's own value in place, while a stored false or
	// MINOR is pushed again on every later preparation.
	private static Map<String, Object> configProviderSetting = new HashMap<>();
	// Position in the WI_TWIN_WITH alternation: an even count returns the primary test value, an
	// odd count the alternate. Both setWIMetaFieldTestValue overloads set it back to 0, and only
	// reads that ask for it advance it.
	private static int voTestValuesCounter = 0;
	// Key under which the alternate WI test value is kept in voTestWIValues; a null entry under it
	// switches alternation off.
	private static String TEST_ALT_VALUE = "AltValue";
	// Key under which the two-value setter records the metafield it was given; the alternation
	// check itself tests for WI_TWIN_WITH directly.
	private static String ALTERNATING_FIELD = "AlternatingField";

	// When true, the map builder reorders each period's objects with shuffleMap before storing
	// them, so the strategy iterates the WIs of a period in a different order.
	private boolean _forceShuffleEntriesInsidePeriod = false;
	// Config provider handed to every mock problem solver this instance builds. JUnit 3 creates a
	// new instance for each test method, so unlike the static settings above it is not carried
	// from one test to the next.
	private final IBlockImpactMinimizerConfigProvider _testConfigProvider = BlockImpactMinimizerTestUtils.createTestConfigProvider();

	// Used by testNoImpactedBlockDetection to open and close a Hibernate session at a yard and to
	// change inventory settings such as the move time source between cases.
	private BlockImpactMinimizerTestHelperClass _helper = new BlockImpactMinimizerTestHelperClass("BlockImpactMinimizerSolveStrategySaTestSuite");

	// JUnit 3 naming constructor; the name passed in selects the test method that this instance
	// runs.
	public BlockImpactMinimizerSolveStrategySaTestSuite(String inS) {
		super(inS);
	}

	// Data provider built by the most recent prepareBIMSolveStrategyForWiAndUnitParametersTest
	// call; the twin scenarios read it after preparing in order to inspect or alter the block
	// impact map before executing the strategy.
	private IBlockImpactMinimizerDataProvider _dataProvider;

	// Receives debug traces of WI keys, work queues, sequences and twin flags; the twin scenarios
	// raise it to DEBUG before logging.
	private static Logger LOGGER = Logger.getLogger(BlockImpactMinimizerSolveStrategySaTestSuite.class);


	/**
	 * Test for detection of impacted blocks and of the worst block.
	 *
	 * @throws BizViolation
	 */
	public void testImpactedBlockDetection() throws BizViolation {
		//      1. Test impacted block detection
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		// A single block with 5 WIs in its one period is expected to be flagged;
		// testNoImpactedBlockDetection shows that a count of 1 is not.
		expectedBlocksToWis.put("B01", Arrays.asList(5));
		// getSolveStrategy feeds these same counts to both the block impact map and the empty
		// container map through the old-style builders.
		IBlockImpactMinimizerSolveStrategy solver = getSolveStrategy(expectedBlocksToWis);
												IBlockImpactMinimizerCompletionEvent result  = null;
		result = solver.executeStrategy();
		List<String> badBlocks = result.getImpactedBlocksNames();

		assertEquals(1, badBlocks.size());
		assertTrue(badBlocks.contains("B01"));
		assertEquals("B01", result.getWorstBlock());


		// With B03 at 6 and B01 at 5 both are flagged, and the larger count, B03, is expected as
		// worst block.
		Map<String, List<Integer>> expectedBlocksToWis1 = new HashMap<>();
		expectedBlocksToWis1.put("B03", Arrays.asList(6));
		expectedBlocksToWis1.put("B01", Arrays.asList(5));
		IBlockImpactMinimizerSolveStrategy solver2 = getSolveStrategy(expectedBlocksToWis1);
								IBlockImpactMinimizerCompletionEvent result2  = null;
		result2 = solver2.executeStrategy();
		List<String> badBlocks2 = result2.getImpactedBlocksNames();

		assertEquals(2, badBlocks2.size());
		badBlocks2.containsAll(Arrays.asList("B03", "B01"));
		assertEquals("B03", result2.getWorstBlock());

		// Three flagged blocks at 5, 6 and 5: B02, the only one at 6, is expected as worst, so the
		// tie between the two 5s does not decide anything here.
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
		assertEquals("B02", result3.getWorstBlock());

	}

	// Runs counts too low to flag any block under several move time sources. The named strategy
	// logger is raised to TRACE at the start and put back to INFO only after the last case's
	// assertion.
	public void testNoImpactedBlockDetection() throws BizViolation {
		//     2. Test scenario where no blocks are impacted (1 day, 1 block, 1 wi)
		LogUtils.setLogLevel("com.talbero.extension.decking.bim.BlockImpactMinimizerDefaultSolveStrategy", Level.TRACE);
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("B01", Arrays.asList(1));
		IBlockImpactMinimizerSolveStrategy solver = getSolveStrategy(expectedBlocksToWis);
		IBlockImpactMinimizerCompletionEvent result = null 		;
		// First run without any Hibernate session: the catch accepts any exception, so this block
		// passes whether or not executeStrategy throws, and nothing is asserted about its result.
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
		// Each remaining case wraps one run in its own session, started before the strategy is
		// built and ended after that case's assertion.
		_helper.startHibernateAtYard1111();
		IBlockImpactMinimizerSolveStrategy solver1 = getSolveStrategy(expectedBlocksToWis1);
		// The move time source is set after building and before running; a single WI is expected
		// to flag nothing under the global push rate time source.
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
		// Counts 2 and 3 are run with the QUAY_COMMANDER_EMT source; the setting goes back to
		// GLOBAL_PUSH_RATE_TIME before the assertion so the next case starts from that value.
		_helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "QUAY_COMMANDER_EMT");
		IBlockImpactMinimizerCompletionEvent result2 = solver2.executeStrategy();
		List<String> badBlocks2 = result2.getImpactedBlocksNames();
		_helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "GLOBAL_PUSH_RATE_TIME");
		assertEquals(0, badBlocks2.size());
		_helper.endHibernate();

		Map<String, List<Integer>> expectedBlocksToWis3 = new HashMap<>();
		expectedBlocksToWis3.put("B01", Arrays.asList(3));
		expectedBlocksToWis3.put("B02", Arrays.asList(2));
		expectedBlocksToWis3.put("B03", Arrays.asList(1));
		_helper.startHibernateAtYard1111();
		IBlockImpactMinimizerSolveStrategy solver3 = getSolveStrategy(expectedBlocksToWis3);

		// Three blocks with 3, 2 and 1 WIs each are expected to stay unflagged under the global
		// push rate source.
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
		// Same counts as the QUAY_COMMANDER_EMT case, now under AHT_ONLY_PUSH_RATE_TIME, and again
		// restored before asserting.
		_helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "AHT_ONLY_PUSH_RATE_TIME");
		IBlockImpactMinimizerCompletionEvent result5 = solver5.executeStrategy();
		List<String> badBlocks5 = result5.getImpactedBlocksNames();
		_helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "GLOBAL_PUSH_RATE_TIME");
		assertEquals(0, badBlocks5.size());
		_helper.endHibernate();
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

		// A01 holds 7 WIs in period 0 and is the expected worst block; A03's 10 WIs in period 3
		// are where the single chosen candidate is expected to come from.
		expectedBlocksToWis.put("A01", Arrays.asList(7, 4, 4, 4));

		expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
		expectedBlocksToWis.put("A03", Arrays.asList(1, 2, 3, 10));
		expectedBlocksToWis.put("A04", Arrays.asList(0, 9, 3, 5));


		IBlockImpactMinimizerSolveStrategy solver = getSolveStrategy(expectedBlocksToWis);
		IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();




		// The first block result is the one checked for A01's candidates throughout this test.
		assertEquals("A01", result.getWorstBlock());
		List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();

		// Preliminary candidates must come from three distinct blocks, none of them A01 and none
		// from period 0.
		assertBasicCandidateAttrributes(prelimCandidates, 3);

		int expectedNumWisSwapped = 3;
		int expectedTImePeriodsWisSwappedFrom = 3;
		// One candidate taking three WIs from A03 period 3 is expected;
		// getTargetBlockToCandidateCounts then confirms that all three matches target A03.
		WiSwapCandidates candidte = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getSingleChosenCandidate();
		assertEquals("A03", candidte.getBlockName());
		assertEquals(3, candidte.getCandidates().keySet().size());
		assertEquals(3, candidte.getTimePeriod());
		// Matches are keyed by the WI being moved out, as prepareMatchesMaps reads them, so three
		// entries mean three WIs leave A01.
		Map<Serializable, WiSwapCandidates> matches = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getCandidstesFilteredByMatches();
		assertNotNull(matches);
		assertEquals(3, matches.keySet().size());
		Map<String, Integer> targetBlockToCandidates = getTargetBlockToCandidateCounts(matches);

		assertEquals(new Integer(3), targetBlockToCandidates.get("A03"));


		/* ********** No single chosen candidate, matches spread over A03 and A04 ********** */

		Map<String, List<Integer>> expectedBlocksToWis1 = new HashMap<>();

		expectedBlocksToWis1.put("A01", Arrays.asList(7, 4, 4, 4));

		expectedBlocksToWis1.put("A02", Arrays.asList(2, 1, 8, 3));
		// Raising A03 period 0 from 1 to 3 is the only change from the first case, and it removes
		// the single chosen candidate; the three matches then split as 1 to A03 and 2 to A04.
		expectedBlocksToWis1.put("A03", Arrays.asList(3, 2, 3, 10));
		expectedBlocksToWis1.put("A04", Arrays.asList(0, 9, 3, 5));


		IBlockImpactMinimizerSolveStrategy solver1 = getSolveStrategy(expectedBlocksToWis1);
		IBlockImpactMinimizerCompletionEvent result1 = solver1.executeStrategy();



		assertEquals("A01", result1.getWorstBlock());
		List<WiSwapCandidates> prelimCandidates1 = ((BlockImpactMinimizerBlockResult) result1.getBlockResults().get(0)).getPrelimSwapCandidates();

		assertBasicCandidateAttrributes(prelimCandidates1, 3);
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
		// A03 now peaks at 9 in period 3, level with A04's 9 in period 1, and the single candidate
		// is expected from A04 period 1.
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
		// A01 period 0 is raised to 10 and A02 and A04 period 0 change: no single candidate is
		// chosen, and six matches spread as A03 3, A02 2 and A04 1, which sum to 6.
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


		// A02 ends in an even digit, so its WIs and units take the MINOR test severity, while A01,
		// odd, keeps the default NONE.
		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> expectedBlockUnits= new HashMap<>();
		expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		// Stored settings reach the config provider only inside
		// prepareBIMSolveStrategyForWiAndUnitParametersTest, so they have to be stored before that
		// call.
		setConfigProviderValue("_swapDamagedContainers", true);
		// Set -- major
		setConfigProviderValue("_maxDamageSeveritySetting", EqDamageSeverityEnum.MAJOR);
		// Set on WI Source -- minor
		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.MINOR);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		// Set on units -- minor
		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.MINOR);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		// The final false turns empty pool containers off on the config provider for this run.
		IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis, expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, UnitField.UFV_DAMAGE_SEVERITY, false);
		IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();


		assertEquals("A01", result.getWorstBlock());
		List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();

		// Here the list has 3 candidates
		assertEquals(3, prelimCandidates.size());

		// Reset
		setConfigProviderValue("_swapDamagedContainers", false);
		// MINOR, not null, is stored as the reset severity, so every later preparation pushes
		// MINOR to the config provider instead of leaving its own value.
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

		// A02 has no WIs in any period but 1 to 4 units per period; as an even block with no test
		// value set for UFV_UNIT_STOPPED_VESSEL, its units get true.
		expectedBlocksToWis.put("A02", Arrays.asList(0, 0, 0, 0));

		Map<String, List<Integer>> expectedBlockUnits= new HashMap<>();
		expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		// Empty pool on: with every A02 unit on a stopped vessel, the second block result is
		// expected to hold no candidates.
		IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis, expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_STOPPED_VESSEL, UnitField.UFV_UNIT_STOPPED_VESSEL, true);
		IBlockImpactMinimizerCompletionEvent result  = solver.executeStrategy();


		assertEquals("A01", result.getWorstBlock());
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
		// A null value is stored as is; tests use that to clear a default after they finish.
		voDefaultWIValues.setFieldValue(inWIMetafield, inWIMetaFieldValue);
	}


  // A03 is odd and no test value exists for WI_UFV_IS_POWERED, so the builder marks its WIs false;
  // three candidates with A03 chosen follow.
  public void testNonEmptyPoolNotPowered() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A03", Arrays.asList(2, 1, 8, 3));

    Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
    expectedBlockUnits.put("A03", Arrays.asList(1, 2, 3, 4));

    IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
        expectedBlockUnits, MovesCompoundField.WI_UFV_IS_POWERED, UnitField.UFV_IS_POWERED, false);
    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
    assertEquals("A01", result.getWorstBlock());
    List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0))
        .getPrelimSwapCandidates();
    assertEquals(3, prelimCandidates.size());

    WiSwapCandidates chosenCandidate = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0))
        .getSingleChosenCandidate();
    assertEquals("A03", chosenCandidate.getBlockName());
  }

  // Same data, same false empty-pool flag and same expectations as testNonEmptyPoolNotPowered.
  public void testEmptyPoolNotPowered() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A03", Arrays.asList(2, 1, 8, 3));

    Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
    expectedBlockUnits.put("A03", Arrays.asList(1, 2, 3, 4));

    IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
        expectedBlockUnits, MovesCompoundField.WI_UFV_IS_POWERED, UnitField.UFV_IS_POWERED, false);
    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
    assertEquals("A01", result.getWorstBlock());
    List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0))
        .getPrelimSwapCandidates();
    assertEquals(3, prelimCandidates.size());

    WiSwapCandidates chosenCandidate = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0))
        .getSingleChosenCandidate();
    assertEquals("A03", chosenCandidate.getBlockName());
  }

  // WI_UFV_WANT_POWERED is TRUE as both test and default, so WIs in A01 and A02 alike want power,
  // while A02's units get FALSE; with the empty pool on, no candidates are expected.
  public void testNonEmptyPoolNotPoweredButPendingConnectOrder() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

    Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
    expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));
    // Test values are stored before preparing because the builder reads them while it creates each
    // WI and unit.
    setWIMetaFieldTestValue(MovesCompoundField.WI_UFV_WANT_POWERED, Boolean.TRUE);
    setUnitMetaFieldTestValue(UnitField.UFV_WANT_POWERED, Boolean.FALSE);

    setWIMetaFieldDefaultValue(MovesCompoundField.WI_UFV_WANT_POWERED, Boolean.TRUE);
    setUnitMetaFieldDefaultValue(UnitField.UFV_WANT_POWERED, Boolean.FALSE);
    IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
        expectedBlockUnits, MovesCompoundField.WI_UFV_WANT_POWERED, UnitField.UFV_WANT_POWERED, true);
    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
    assertEquals("A01", result.getWorstBlock());
    List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0))
        .getPrelimSwapCandidates();
    assertEquals(0, prelimCandidates.size());

    // All four entries go back to null so later tests fall back to the Boolean parity flag for
    // this field.
    setWIMetaFieldTestValue(MovesCompoundField.WI_UFV_WANT_POWERED, null);
    setUnitMetaFieldTestValue(UnitField.UFV_WANT_POWERED, null);
    setWIMetaFieldDefaultValue(MovesCompoundField.WI_UFV_WANT_POWERED, null);
    setUnitMetaFieldDefaultValue(UnitField.UFV_WANT_POWERED, null);
  }

  // With FALSE for WIs and units in both slots, three candidates are expected.
  public void testNonEmptyPoolNotPoweredNoPendingConnectOrder() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

    Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
    expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));
    setWIMetaFieldTestValue(MovesCompoundField.WI_UFV_WANT_POWERED, Boolean.FALSE);
    setUnitMetaFieldTestValue(UnitField.UFV_WANT_POWERED, Boolean.FALSE);

    setWIMetaFieldDefaultValue(MovesCompoundField.WI_UFV_WANT_POWERED, Boolean.FALSE);
    setUnitMetaFieldDefaultValue(UnitField.UFV_WANT_POWERED, Boolean.FALSE);
    IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
        expectedBlockUnits, MovesCompoundField.WI_UFV_WANT_POWERED, UnitField.UFV_WANT_POWERED, true);
    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
    assertEquals("A01", result.getWorstBlock());
    List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0))
        .getPrelimSwapCandidates();
    assertEquals(3, prelimCandidates.size());
    setWIMetaFieldTestValue(MovesCompoundField.WI_UFV_WANT_POWERED, null);
    setUnitMetaFieldTestValue(UnitField.UFV_WANT_POWERED, null);
    setWIMetaFieldDefaultValue(MovesCompoundField.WI_UFV_WANT_POWERED, null);
    setUnitMetaFieldDefaultValue(UnitField.UFV_WANT_POWERED, null);

  }

  // Builds a block impact map from per-period counts: each block becomes a bin ValueObject with
  // its name and a clock-based gkey, mapped to one map per period from gkey to object.
  // inVaoDetailsFunction fills the common fields, then one metafield is overwritten, the WI field
  // when inSetWI is true, the unit field otherwise. Example: "A02" with counts 2, 1, 8, 3 yields
  // four period maps of sizes 2, 1, 8 and 3.
  private Map<ValueHolder, List<Map<Serializable, ValueHolder>>> buildDataProviderTestBlockInputMapWithUnitAttributes(
      @NotNull Map<String, List<Integer>> inBlockNameToNumObjectsForPeriod,
      BiConsumer<ValueObject, Long> inVaoDetailsFunction,
      boolean inSetWI, MetafieldId inWiMetafield, MetafieldId inUnitMetafield) {
    // Gkeys start at a random value from 1 to 4999 and rise by one per object across every block
    // and period of this call, so keys are unique within one map; the unit map comes from a
    // separate call with its own random start, so WI and unit gkeys can overlap.
    long objectGKey = ThreadLocalRandom.current().nextInt(1, 5000);
    Map<ValueHolder, List<Map<Serializable, ValueHolder>>> blockImpactMap = new HashMap();

    // Blocks are visited in HashMap order, which decides which block receives the lowest gkeys
    // and, for alternating twin values, which block starts the alternation.
    for (Map.Entry<String, List<Integer>> entrySet : inBlockNameToNumObjectsForPeriod.entrySet()) {
      List<Map<Serializable, ValueHolder>> resultingObjectsToTimePeriods = new ArrayList();

      String block = entrySet.getKey();

      // Everything after the first two characters is read as the block number: "A02" gives 2,
      // "A00" gives 0, and a two-character name or a non-numeric tail gives 0, which counts as
      // even.
      String blockLastChar = block.substring(2);
      int blockIDNumber;
      try {
        blockIDNumber = Integer.parseInt(blockLastChar);
      } catch (NumberFormatException e) {
        blockIDNumber = 0;
      }

      List<Integer> numObjectsPerTimePeriod = inBlockNameToNumObjectsForPeriod.get(block);
      for (Integer integer : numObjectsPerTimePeriod) {
        int numObjects = integer;
        Map<Serializable, ValueHolder> objects = new HashMap();

        for (int i = 0; i < numObjects; i++) {

          ValueObject objectVao = new ValueObject("test");
          // The details function runs first, so the field written below replaces any value it set
          // for the same field; damage severity, for instance, gets the test value on every WI
          // there and is then overwritten with the default on odd blocks here.
          inVaoDetailsFunction.accept(objectVao, objectGKey);
          // Even block numbers take the test value and odd ones the default; with no test value
          // stored, the field instead gets a Boolean that is true for even blocks. Example: with
          // no hazard test value, A02 WIs get true and A03 WIs false.
          if (inSetWI) {
            if (getWIMetaFieldTestValue(inWiMetafield) != null) {
              // Only this call advances the twin alternation counter, once per WI of an even
              // block, so alternation continues across period and block boundaries rather than
              // restarting.
              objectVao.setFieldValue(inWiMetafield, blockIDNumber % 2 == 0 ?
                  getWIMetaFieldTestValue(inWiMetafield, true) : getWIMetaFieldDefaultValue(inWiMetafield));
            } else {
              objectVao.setFieldValue(inWiMetafield, blockIDNumber % 2 == 0);
            }
          } else {
            if (getUnitMetaFieldTestValue(inUnitMetafield) != null) {
              objectVao.setFieldValue(inUnitMetafield, blockIDNumber % 2 == 0 ?
                  getUnitMetaFieldTestValue(inUnitMetafield) : getUnitMetaFieldDefaultValue(inUnitMetafield));
            } else {
              objectVao.setFieldValue(inUnitMetafield, blockIDNumber % 2 == 0);
            }
          }

          objects.put(objectGKey, objectVao);
          objectGKey = objectGKey + 1;
        }

        // Shuffling changes only the iteration order of the period map; its keys and values are
        // the same.
        if (_forceShuffleEntriesInsidePeriod) {
          resultingObjectsToTimePeriods.add(shuffleMap(objects));
        } else {
          resultingObjectsToTimePeriods.add(objects);
        }
      }

      ValueObject vao = new ValueObject("AbstractBin");
      vao.setFieldValue(BinField.ABN_NAME, block);
      // The bin gkey comes from the clock, not from the object gkey sequence above.
      vao.setFieldValue(BinField.ABN_GKEY, System.currentTimeMillis());
      blockImpactMap.put(vao, resultingObjectsToTimePeriods);
    }
    return blockImpactMap;
  }

  // A02 has only units, and as an even block they all get UFV_IS_HAZARDOUS true, so the second
  // block result holds no candidates.
  public void testEmptyPoolWithHazards() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A02", Arrays.asList(0, 0, 0, 0));

    Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
    expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

    IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
        expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_GDS_IS_HAZARDOUS, UnitField.UFV_IS_HAZARDOUS,
        true);
    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
    assertEquals("A01", result.getWorstBlock());
    List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1))
        .getPrelimSwapCandidates();
    assertEquals(0, prelimCandidates.size());
  }

  // A03's WIs are in an odd block and so non-hazardous; three candidates with A03 chosen are
  // expected.
  public void testNonEmptyPoolWithNoHazards() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A03", Arrays.asList(2, 1, 8, 3));

    Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
    expectedBlockUnits.put("A03", Arrays.asList(1, 2, 3, 4));

    IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
        expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_GDS_IS_HAZARDOUS, UnitField.UFV_IS_HAZARDOUS,
        false);
    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
    assertEquals("A01", result.getWorstBlock());
    List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0))
        .getPrelimSwapCandidates();
    assertEquals(3, prelimCandidates.size());

    WiSwapCandidates chosenCandidate = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0))
        .getSingleChosenCandidate();
    assertEquals("A03", chosenCandidate.getBlockName());
  }

  // Stores the unit value used for even blocks; the builder reads it while building, so it has to
  // be stored before preparing.
  private static void setUnitMetaFieldTestValue(@NotNull MetafieldId inUnitMetafield,
                                                Object inUnitMetaFieldValue) {
    voTestUnitValues.setFieldValue(inUnitMetafield, inUnitMetaFieldValue);
  }

  // Stores the unit value used for odd blocks, consulted only when a test value for the same field
  // exists.
  private static void setUnitMetaFieldDefaultValue(@NotNull MetafieldId inUnitMetafield,
                                                   Object inUnitMetaFieldValue) {
    voDefaultUnitValues.setFieldValue(inUnitMetafield, inUnitMetaFieldValue);
  }

  // A02's WIs (even) are IS_SPARCS_STOPPED true and A03's units (odd) false; with the empty pool
  // on, the second block result is expected to choose A03.
  public void testEmptyPoolWithoutSparcsStop() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
    expectedBlocksToWis.put("A03", Arrays.asList(0, 0, 0, 0));

    Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
    expectedBlockUnits.put("A03", Arrays.asList(1, 2, 3, 4));

    IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
        expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_IS_SPARCS_STOPPED, UnitField.UFV_IS_SPARCS_STOPPED,
        true);
    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
    assertEquals("A01", result.getWorstBlock());
    List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1))
        .getPrelimSwapCandidates();
    assertEquals(3, prelimCandidates.size());

    WiSwapCandidates chosenCandidate = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1))
        .getSingleChosenCandidate();
    assertEquals("A03", chosenCandidate.getBlockName());
  }

  // A02 has only units, all marked stopped as an even block, which leaves no candidates.
  public void testEmptyPoolWithSparcsStop() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A02", Arrays.asList(0, 0, 0, 0));

    Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
    expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

    IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
        expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_IS_SPARCS_STOPPED, UnitField.UFV_IS_SPARCS_STOPPED,
        true);
    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
    assertEquals("A01", result.getWorstBlock());
    List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1))
        .getPrelimSwapCandidates();
    assertEquals(0, prelimCandidates.size());

  }

  // Returns the stored entry directly; unit values have no alternation counter.
  private static Object getUnitMetaFieldTestValue(@NotNull MetafieldId inUnitMetafield) {
    return voTestUnitValues.getFieldValue(inUnitMetafield);
  }

  // Builds its data provider by hand instead of through the prepare helper: no empty container map
  // is set and empty pool use is off, so only WIs can be swapped. With no test value for
  // IS_SPARCS_STOPPED, A02's WIs get true and A01's false, and no matches are expected.
  public void testWiWithSparcsStop() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis;
    expectedBlocksToWis = new HashMap<String, List<Integer>>();
    // builds up block, Y Day and number of WIs to test cars to create for that block
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A02", Arrays.asList(1, 2, 3, 4));

    IBlockImpactMinimizerDataProvider dataProvider = BlockImpactMinimizerTestUtils.createTestDataProvider();
    // The full map stays null until setBlockImpactMap is called through the Groovy object.
    assertNull(dataProvider.getFullBlockImpactMap());
    GroovyObject groovyDataProvider = (GroovyObject) dataProvider;

    BiConsumer<ValueObject, Long> addWIVaoDetails = new BiConsumer<ValueObject, Long>() {
      @Override
      public void accept(ValueObject inValueObject, Long inGKey) {
        inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID, inGKey);
        inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_GKEY, inGKey);
        inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
        inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM76);
        inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM40);

        inValueObject.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
        inValueObject.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
        inValueObject.setFieldValue(MovesField.WI_IS_BIM_SWAPPABLE, true);
        inValueObject.setFieldValue(MovesField.WI_SUSPEND_STATE, WiSuspendStateEnum.NONE);
        inValueObject.setFieldValue(MovesField.WI_EC_STATE_DISPATCH, false);
        inValueObject.setFieldValue(MovesCompoundField.WI_POS_LOC_TYPE, LocTypeEnum.VESSEL);
        inValueObject.setFieldValue(MovesField.WI_GKEY, inGKey);
      }
    };
    // builds the block input map with the sparcs stopped unit attribute set
    Map<ValueHolder, List<Map<Serializable, ValueHolder>>> bim =
            buildDataProviderTestBlockInputMapWithUnitAttributes(expectedBlocksToWis,
                    addWIVaoDetails, true,
                    MovesCompoundField.WI_UYV_UFV_IS_SPARCS_STOPPED, UnitField.UFV_IS_SPARCS_STOPPED);

    // The map is passed by method name through invokeMethod; getFullBlockImpactMap returns it only
    // after this call.
    groovyDataProvider.invokeMethod("setBlockImpactMap", bim);

    Map<ValueHolder, List<Map<Serializable, ValueHolder>>> fullBlockImpactMap = dataProvider.getFullBlockImpactMap();
    assertNotNull(fullBlockImpactMap);
    dataProvider.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

    // The CHE zone finder here returns two zones carrying yard location names, not block selectors
    // as the prepare helper's zones do.
    Function<Void, List<ValueHolder>> activeCheZoneFinderFunction = new Function<Void, List<ValueHolder>>() {
      @Override
      public List<ValueHolder> apply(Void input) {
        ValueHolder vhYard = GroovyHelper.createValueHolder(YardField.LOC_NAME, "BigYard");
        ValueHolder vhAnotherYard = GroovyHelper.createValueHolder(YardField.LOC_NAME, "SmallYard");
        return Arrays.asList(vhYard, vhAnotherYard);
      }
    };

    groovyDataProvider.invokeMethod("setActiveCheZoneFinderFunction", activeCheZoneFinderFunction);

    // Function supplying a fake data accessor to the data provider.
    Function<Void, IBlockImpactMinimizerDataAccessor> dataAccessorFunction = new Function<Void, IBlockImpactMinimizerDataAccessor>() {
      public IBlockImpactMinimizerDataAccessor apply(Void inVoid) {
        return new FakeBlockImpactMinimizerDataAccessor();
      }
    };
    //injecting fake data accessor into the data provider.
    groovyDataProvider.invokeMethod("setDataAccessorFunction", dataAccessorFunction);

    // The config provider is obtained from the Groovy data provider by name before its empty pool
    // flag is changed.
    IBlockImpactMinimizerConfigProvider configProvider = (IBlockImpactMinimizerConfigProvider) groovyDataProvider.invokeMethod("getConfigProvider", null);
    configProvider.setUseEmptyPoolContainers(false); // disabling empty pool container usage.

    // The problem solver is set a second time through the AbstractDataProvider type, the same way
    // getSolveStrategy does.
    AbstractDataProvider baseDataProvider = (AbstractDataProvider) dataProvider;
    baseDataProvider.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

    IBlockImpactMinimizerSolveStrategy solver = getTestSolveStrategy(dataProvider);
    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
    assertEquals("A01", result.getWorstBlock());

    // Zero matches: the stopped WIs in A02 yield no swap for A01.
    final Map<Serializable, WiSwapCandidates> matches = result.getBlockResults().get(0).getCandidstesFilteredByMatches();
    assertEquals(0, matches.size());
  }

  // Four blocks with period 0 counts 6, 5, 3 and 2; only A01 and A02 are expected as impacted.
  public void testBIMforAllBadBlocks() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<String, List<Integer>>();
    // builds up block, Y Day and number of WIs to test cars to create for that block
    expectedBlocksToWis.put("A01", Arrays.asList(6, 4, 4, 4));
    expectedBlocksToWis.put("A02", Arrays.asList(5, 5, 4, 4));
    expectedBlocksToWis.put("A03", Arrays.asList(3, 2, 3, 10));
    expectedBlocksToWis.put("A04", Arrays.asList(2, 9, 3, 5));

    IBlockImpactMinimizerSolveStrategy solver = getSolveStrategy(expectedBlocksToWis);
    IBlockImpactMinimizerDataProvider dataprovider = (IBlockImpactMinimizerDataProvider) solver.getProblemSolver().getDataProvider();
    GroovyObject groovyDataProvider = (GroovyObject) dataprovider;
    // printBlockImpactScores returns a text report; the yard total is expected to read 19 before
    // the run and 20 after it.
    String blockImpactScoreBefore = (String) groovyDataProvider.invokeMethod("printBlockImpactScores", null);
    assertTrue(blockImpactScoreBefore.contains("TOTAL YARD IMPACT SCORE = 19"));

    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

    String blockImpactScoreAfter = (String) groovyDataProvider.invokeMethod("printBlockImpactScores", null);
    assertTrue(blockImpactScoreAfter.contains("TOTAL YARD IMPACT SCORE = 20"));

    List<String> badBlockNames = result.getImpactedBlocksNames();
    assertEquals(2, badBlockNames.size());
    assertTrue(badBlockNames.contains("A01"));
    assertTrue(badBlockNames.contains("A02"));

    //Results for both blocks should be in completion event
    List<BlockImpactMinimizerBlockResult> completionEvents = result.getBlockResults();
    assertEquals(2, completionEvents.size());

    assertEquals(6, result.getBlockResults().get(0).getPrelimSwapCandidates().size());
    assertEquals(3, result.getBlockResults().get(1).getPrelimSwapCandidates().size());

    // Counts asserted after the run, per block and period: A01 6 to 4 in period 0 and 4 to 5 in
    // period 1; A02 5 to 4 in period 0 with period 3 staying 4; A03 3 to 4 and 10 to 9; A04 2 to 4
    // and 9 to 7. Period 0 of each block ends at 4.
    Map<ValueHolder, List<Map<Serializable, ValueHolder>>> fullImpactMap = result.getResultImpactMap();
    Iterator<Map.Entry<ValueHolder, List<Map<Serializable, ValueHolder>>>> iterator = fullImpactMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<ValueHolder, List<Map<Serializable, ValueHolder>>> valueHolderListEntry = iterator.next();
      String blockName = (String) valueHolderListEntry.getKey().getFieldValue(BinField.ABN_NAME);

      if ("A01".equals(blockName)) {
        List<Map<Serializable, ValueHolder>> sourceBlockTimePeriods = valueHolderListEntry.getValue();
        assertEquals(4, sourceBlockTimePeriods.get(0).size());
        assertEquals(5, sourceBlockTimePeriods.get(1).size());
      }

      if ("A02".equals(blockName)) {
        List<Map<Serializable, ValueHolder>> sourceBlockTimePeriods = valueHolderListEntry.getValue();
        assertEquals(4, sourceBlockTimePeriods.get(0).size());
        assertEquals(4, sourceBlockTimePeriods.get(3).size());
      }

      if ("A03".equals(blockName)) {
        List<Map<Serializable, ValueHolder>> sourceBlockTimePeriods = valueHolderListEntry.getValue();
        assertEquals(4, sourceBlockTimePeriods.get(0).size());
        assertEquals(9, sourceBlockTimePeriods.get(3).size());
      }

      if ("A04".equals(blockName)) {
        List<Map<Serializable, ValueHolder>> sourceBlockTimePeriods = valueHolderListEntry.getValue();
        assertEquals(4, sourceBlockTimePeriods.get(0).size());
        assertEquals(7, sourceBlockTimePeriods.get(1).size());
      }
    }

    // The second block result is expected to have created one swap history and the first two.
    assertEquals(1, result.getBlockResults().get(1).getNumberOfSwapHistoriesCreated());
    assertEquals(2, result.getBlockResults().get(0).getNumberOfSwapHistoriesCreated());

  }

  // groupCandidatesByBlock is invoked on the Groovy script directly, so no data provider or
  // problem solver is involved.
  public void testGroupCandidatesByBlock() {
    GroovyHelper groovyHelper = GroovyHelper.create("extension/system/BlockImpactMinimizerDefaultSolveStrategy.groovy");
    Map<Serializable, WiSwapCandidates> inCandidates = new HashMap<Serializable, WiSwapCandidates>();

    Collection<WiSwapCandidates> result = (Collection<WiSwapCandidates>) groovyHelper.invokeMethod("groupCandidatesByBlock", new Object[]{inCandidates});
    assertTrue("Empty map should result in empty list", result.isEmpty());

    Map<Serializable, ValueHolder> swap1Mappings = new HashMap<Serializable, ValueHolder>();
    // createMock gives default mocks that fail on any call not recorded: candidate1 answers only
    // getBlockName and getCandidates, candidate2 only getBlockName, and candidate3 also
    // getTimePeriod. Stubbed calls need not happen for verify to pass.
    WiSwapCandidates candidate1 = (WiSwapCandidates) EasyMock.createMock(WiSwapCandidates.class);
    EasyMock.expect(candidate1.getBlockName()).andStubReturn("BLK1");
    EasyMock.expect(candidate1.getCandidates()).andStubReturn(swap1Mappings);
    EasyMock.replay(candidate1);
    inCandidates.put(1L, candidate1);

    result = (Collection<WiSwapCandidates>) groovyHelper.invokeMethod("groupCandidatesByBlock", new Object[]{inCandidates});
    assertTrue("One entry in map, list size should be 1", result.size() == 1);

    WiSwapCandidates candidate2 = (WiSwapCandidates) EasyMock.createMock(WiSwapCandidates.class);
    EasyMock.expect(candidate2.getBlockName()).andStubReturn("BLK2");
    EasyMock.replay(candidate2);
    inCandidates.put(2L, candidate2);

    // A second block name gives a second group.
    result = (Collection<WiSwapCandidates>) groovyHelper.invokeMethod("groupCandidatesByBlock", new Object[]{inCandidates});
    assertTrue("Two entries in map from different blocks, list size should be 2", result.size() == 2);

    Map<Serializable, ValueHolder> swap3Mappings = new HashMap<Serializable, ValueHolder>();
    WiSwapCandidates candidate3 = (WiSwapCandidates) EasyMock.createMock(WiSwapCandidates.class);
    EasyMock.expect(candidate3.getBlockName()).andStubReturn("BLK1");
    EasyMock.expect(candidate3.getCandidates()).andStubReturn(swap3Mappings);
    EasyMock.expect(candidate3.getTimePeriod()).andStubReturn(1);
    EasyMock.replay(candidate3);

    inCandidates.put(3L, candidate3);

    // candidate3 shares BLK1 with candidate1, so the count stays at two, showing grouping by block
    // name rather than by entry.
    result = (Collection<WiSwapCandidates>) groovyHelper.invokeMethod("groupCandidatesByBlock", new Object[]{inCandidates});
    assertTrue("Third entry in map with same block as first, list size stays at 2", result.size() == 2);

    EasyMock.verify(candidate1);
    EasyMock.verify(candidate2);
    EasyMock.verify(candidate3);
  }

  // Each mock records the exact setter calls it must receive; every recorded setFieldValue is
  // expected once, and verify fails if one is not made. The source must receive the target's
  // values 2, 7 and Receival, and the target the source's 1, 3 and VeslDisch.
  public void testSwapWiSwapFields() {
    GroovyHelper groovyHelper = GroovyHelper.create("extension/system/BlockImpactMinimizerDefaultSolveStrategy.groovy");

    // fill up two wis, with meta fields having first wi values on second and second wi values on first
    WorkInstruction sourceWI = (WorkInstruction) EasyMock.createMock(WorkInstruction.class);
    // wi is seq 1, has vessel discharge move type, and has pushrate time offset 3
    EasyMock.expect(sourceWI.getFieldValue(MovesField.WI_SEQUENCE)).andStubReturn(1L);
    EasyMock.expect(sourceWI.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.VeslDisch);
    EasyMock.expect(sourceWI.getFieldValue(MovesField.WI_PUSHRATE_TIME_OFFSET)).andStubReturn(3L);

    // expect setting of the other wi values to happen
    sourceWI.setFieldValue(MovesField.WI_SEQUENCE, 2L);
    // A void call made in record state is itself the expectation; expectLastCall returns that
    // expectation without changing it.
    sourceWI.setFieldValue(MovesField.WI_PUSHRATE_TIME_OFFSET, 7L);
    EasyMock.expectLastCall();
    sourceWI.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.Receival);
    EasyMock.expectLastCall();
    EasyMock.replay(sourceWI);

    // target wi has opposite
    WorkInstruction targetWI = (WorkInstruction) EasyMock.createMock(WorkInstruction.class);
    EasyMock.expect(targetWI.getFieldValue(MovesField.WI_SEQUENCE)).andStubReturn(2L);
    EasyMock.expect(targetWI.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.Receival);
    EasyMock.expect(targetWI.getFieldValue(MovesField.WI_PUSHRATE_TIME_OFFSET)).andStubReturn(7L);
    targetWI.setFieldValue(MovesField.WI_SEQUENCE, 1L);
    targetWI.setFieldValue(MovesField.WI_PUSHRATE_TIME_OFFSET, 3L);
    EasyMock.expectLastCall();
    targetWI.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslDisch);
    EasyMock.expectLastCall();
    EasyMock.replay(targetWI);

    // perform the set operation
    MetafieldIdList fields = new MetafieldIdList(MovesField.WI_SEQUENCE, MovesField.WI_MOVE_KIND, MovesField.WI_PUSHRATE_TIME_OFFSET);
    Object[] args = new Object[]{sourceWI, targetWI, fields};
    // Only the three listed fields are swapped, so each FieldChanges is expected to hold exactly
    // three changes.
    Tuple<FieldChanges, FieldChanges> result = (Tuple<FieldChanges, FieldChanges>) groovyHelper.invokeMethod("swapWiSwapFields", args);

    // one field change for each metafield will be tracked if successful
    assertTrue(result.getFirst().getFieldChangeCount() == fields.getSize());
    assertTrue(result.getSecond().getFieldChangeCount() == fields.getSize());

    EasyMock.verify(sourceWI);
    EasyMock.verify(targetWI);
  }

  // Uses real WorkInstruction objects instead of mocks, so values can be read back after the copy.
  public void manualTestCopyAndSwapWiSwapFields() {

    IBlockImpactMinimizerSolveStrategy solveStrategy = BlockImpactMinimizerTestUtils.createTestSolveStrategy();
    GroovyObject groovyObj = (GroovyObject) solveStrategy;

    // source wi has a sequence and twin intended fetch set
    WorkInstruction sourceWi = new WorkInstruction();
    sourceWi.setFieldValue(MovesField.WI_SEQUENCE, 1L);
    sourceWi.setFieldValue(MovesField.WI_TWIN_INTENDED_FETCH, Boolean.TRUE);

    // target wi starts without a sequence
    WorkInstruction targetWi = new WorkInstruction();
    Assert.assertNull(targetWi.getFieldValue(MovesField.WI_SEQUENCE));
    // A new WorkInstruction reads WI_TWIN_INTENDED_FETCH as FALSE, not null.
    Assert.assertEquals(Boolean.FALSE, targetWi.getFieldValue(MovesField.WI_TWIN_INTENDED_FETCH));

    Object[] params = new Object[]{sourceWi, targetWi, new MetafieldIdList(MovesField.WI_SEQUENCE)};
    // Only WI_SEQUENCE is in the field list, so WI_TWIN_INTENDED_FETCH is expected to stay FALSE
    // on the target after the copy.
    groovyObj.invokeMethod("copyWiSwapFields", params);

    Assert.assertNotNull(targetWi.getFieldValue(MovesField.WI_SEQUENCE));
    Assert.assertEquals(Boolean.FALSE, targetWi.getFieldValue(MovesField.WI_TWIN_INTENDED_FETCH));

    // Rerun using swap!
    Tuple<FieldChanges, FieldChanges> tuple = (Tuple<FieldChanges, FieldChanges>) groovyObj.invokeMethod("swapWiSwapFields", params);
    assertNotNull(tuple);
    // Swapping the same two WIs over the same list records a sequence change on both sides.
    assertNotNull(tuple.getFirst().getFieldChange(MovesField.WI_SEQUENCE));
    assertNotNull(tuple.getSecond().getFieldChange(MovesField.WI_SEQUENCE));
  }


  // Strategy for count-only scenarios: the data provider comes from getTestDataProvider and gets
  // its problem solver through AbstractDataProvider before being wrapped.
  private IBlockImpactMinimizerSolveStrategy getSolveStrategy(@NotNull Map<String, List<Integer>> inBlockNameToNumWisForPeriod) throws BizViolation {
    IBlockImpactMinimizerDataProvider dataProvider = getTestDataProvider(inBlockNameToNumWisForPeriod);

    AbstractDataProvider baseDataProvider = (AbstractDataProvider) dataProvider;
    baseDataProvider.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

    return getTestSolveStrategy(dataProvider);
  }


  // Returns the stored odd-block unit value, which may be null.
  private static Object getUnitMetaFieldDefaultValue(@NotNull MetafieldId inUnitMetafield) {
    return voDefaultUnitValues.getFieldValue(inUnitMetafield);
  }

  // Stores a single WI test value; clearing TEST_ALT_VALUE and the counter switches off any twin
  // alternation left by the two-value overload.
  private static void setWIMetaFieldTestValue(@NotNull MetafieldId inWIMetafield, Object inWIMetaFieldValue) {
    voTestWIValues.setFieldValue(inWIMetafield, inWIMetaFieldValue);
    voTestWIValues.setFieldValue(TEST_ALT_VALUE, null);
    voTestValuesCounter = 0;
  }

  // Two-value form: WI_TWIN_WITH reads alternate between the two values, starting with the first.
  // Example: PREV then NEXT gives PREV, NEXT, PREV to successive even-block WIs.
  private static void setWIMetaFieldTestValue(@NotNull MetafieldId inWIMetafield, Object inWIMetaFieldValue1, Object inWIMetaFieldValue2) {
    voTestWIValues.setFieldValue(inWIMetafield, inWIMetaFieldValue1);
    voTestWIValues.setFieldValue(TEST_ALT_VALUE, inWIMetaFieldValue2);
    voTestWIValues.setFieldValue(ALTERNATING_FIELD, inWIMetafield);
    voTestValuesCounter = 0;
  }


  // WI_UFV_IS_POWERED has no test value, so A02's WIs are marked powered, and with the empty pool
  // off no candidate is expected.
  public void testEmptyPoolPowered() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis;
    expectedBlocksToWis = new HashMap<String, List<Integer>>();
    // builds up block, Y Day and number of WIs to test cars to create for that block
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

    Map<String, List<Integer>> expectedBlockUnits;
    expectedBlockUnits = new HashMap<String, List<Integer>>();
    // builds up block, Y Day and number of UNITS to test cars to create for that block
    expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

    IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
        expectedBlockUnits, MovesCompoundField.WI_UFV_IS_POWERED, UnitField.UFV_IS_POWERED,  false);

    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

    assertEquals("A01", result.getWorstBlock());

    List<WiSwapCandidates> prelimCandidates = result.getBlockResults().get(0).getPrelimSwapCandidates();
    assertEquals(0, prelimCandidates.size());
  }

	// A02, even, takes the twin PREV and tandem-with-previous test values and A01 the defaults;
	// zero candidates are expected.
	@SuppressWarnings("boxing")
	public void testNonEmptyPoolQuad() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		setWIMetaFieldTestValue(WI_TWIN_WITH, TwinWithEnum.PREV);
		setWIMetaFieldDefaultValue(WI_TWIN_WITH, TwinWithEnum.NONE);

		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, true);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, false);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_IS_TANDEM_WITH_PREVIOUS, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		List<WiSwapCandidates> _prelimCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0)).getPrelimSwapCandidates();
		assertEquals(0, _prelimCandidates.size());

		setWIMetaFieldTestValue(WI_TWIN_WITH, null);
		setWIMetaFieldDefaultValue(WI_TWIN_WITH, null);

		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
	}

	// Plain values, NONE and false, on both blocks: three candidates are expected.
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

	// Tandem-with-previous true on A02's WIs without the tandem swap setting: zero candidates.
	@SuppressWarnings("boxing")
	public void testNonEmptyPoolTandemWithPrevious() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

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

	// With "_swapTandems" true the prepare helper calls setTandemSwappableSetting(true), and the
	// same tandem WIs then yield three candidates. It is stored back as false afterwards, which
	// later preparations keep applying.
	@SuppressWarnings("boxing")
	public void testNonEmptyPoolTandemWithPreviousTandemSettingTrue() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		setConfigProviderValue("_swapTandems", true);
		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, true);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, false);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_IS_TANDEM_WITH_PREVIOUS, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		List<WiSwapCandidates> _prelimCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0)).getPrelimSwapCandidates();
		assertEquals(3, _prelimCandidates.size());

		setConfigProviderValue("_swapTandems", false);
		setWIMetaFieldTestValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
		setWIMetaFieldDefaultValue(WI_IS_TANDEM_WITH_PREVIOUS, null);
	}

	// Tandem-with-previous false everywhere: three candidates.
	@SuppressWarnings("boxing")
	public void testNonEmptyPoolNoTandemWithPrevious() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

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

	// Tandem-with-next true on A02's WIs: zero candidates.
	@SuppressWarnings("boxing")
	public void testNonEmptyPoolTandemWithNext() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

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

	// Tandem-with-next false everywhere: three candidates.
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

	// A02's WIs are NOM40 against A01's NOM45; with differing lengths and the empty pool off, no
	// matches are expected.
	@SuppressWarnings("boxing")
	public void testNonEmptyPoolDifferentLength4045() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		setWIMetaFieldTestValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM40);
		setWIMetaFieldDefaultValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM45);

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

	// NOM20 on A02 against NOM40 on A01: no matches.
	@SuppressWarnings("boxing")
	public void testNonEmptyPoolDifferentLength2040() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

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

	// NOM76 height on A02 against NOM90 on A01: no matches.
	@SuppressWarnings("boxing")
	public void testNonEmptyPoolDifferentHeight() throws BizViolation {
		Map<String, List<Integer>> _expectedBlocksToWis = new HashMap<String, List<Integer>>();
		_expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));

		_expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> _expectedBlockUnits = new HashMap<String, List<Integer>>();
		_expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		setWIMetaFieldTestValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM76);
		setWIMetaFieldDefaultValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM90);

		IBlockImpactMinimizerSolveStrategy _solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(_expectedBlocksToWis, _expectedBlockUnits,
				WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, null, false);

		IBlockImpactMinimizerCompletionEvent _result = _solver.executeStrategy();

		assertEquals("A01", _result.getWorstBlock());

		Map<Serializable, WiSwapCandidates> _filteredCandidates = ((BlockImpactMinimizerBlockResult) _result.getBlockResults().get(0))
				.getCandidstesFilteredByMatches();
		assertEquals(0, _filteredCandidates.size());

		setWIMetaFieldTestValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, null);
		setWIMetaFieldDefaultValue(WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, null);
	}

	// Twin PREV on every A02 WI, empty pool on and no twin swap setting: zero candidates. Passing
	// WI_TWIN_WITH also makes the prepare helper number the WIs and put them on work queue 1.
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

    @SuppressWarnings("unchecked")
    public void testEmptyPoolTwinWithSwapTwinON() throws BizViolation
    {
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap();
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
        expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
        Map<String, List<Integer>> expectedBlockUnits = new HashMap();
        expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4)); // Not sure if there need for units in this test
        // With "_swapTwins" true and A02's WIs alternating PREV and NEXT, two candidates are
        // expected.
        setConfigProviderValue("_swapTwins", true);
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, TwinWithEnum.PREV, TwinWithEnum.NEXT);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NONE);
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_WITH, null, true);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
        Assert.assertEquals("A01", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult)result.getBlockResults().get(0)).getPrelimSwapCandidates();
        Assert.assertEquals(2, prelimCandidates.size());
        setConfigProviderValue("_swapTwins", false);
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, null);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, null);
    }

    @SuppressWarnings("unchecked")
    public void testNonEmptyPoolTwinWith() throws BizViolation
    {
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap();
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
        expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
        Map<String, List<Integer>> expectedBlockUnits = new HashMap();
        expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4)); // Not sure if there need for units in this test
        // The single-value setter gives NEXT to every A02 WI, with no alternation; without the
        // twin setting, zero candidates.
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NEXT);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NONE);
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_WITH, null, false);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
        Assert.assertEquals("A01", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult)result.getBlockResults().get(0)).getPrelimSwapCandidates();
        Assert.assertEquals(0, prelimCandidates.size());
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, null);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, null);
    }

    @SuppressWarnings("unchecked")
    public void nontestEmptyPoolTwinIntendedToCarry() throws BizViolation
    {
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap();
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
        expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
        Map<String, List<Integer>> expectedBlockUnits = new HashMap();
        expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4)); // Not sure if there need for units in this test
        // WI_TWIN_INTENDED_CARRY has no test value, so A02's WIs get true and A01's false.
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_INTENDED_CARRY, null, true);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
        Assert.assertEquals("A01", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult)result.getBlockResults().get(0)).getPrelimSwapCandidates();
        Assert.assertEquals(0, prelimCandidates.size());
    }

    @SuppressWarnings("unchecked")
    public void testEmptyPoolTwinIntendedToCarryAndSwapTwinsON() throws BizViolation
    {
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap();
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
        expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
        Map<String, List<Integer>> expectedBlockUnits = new HashMap();
        expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4)); // Not sure if there need for units in this test
        // Intended-carry WIs with "_swapTwins" on and the empty pool on: three candidates.
        setConfigProviderValue("_swapTwins", true);
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_INTENDED_CARRY, null, true);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
        Assert.assertEquals("A01", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult)result.getBlockResults().get(0)).getPrelimSwapCandidates();
        Assert.assertEquals(3, prelimCandidates.size());
        setConfigProviderValue("_swapTwins", false);
    }

    @SuppressWarnings("unchecked")
    public void testEmptyPoolTwinIntendedToPut() throws BizViolation
    {
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap();
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
        expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
        Map<String, List<Integer>> expectedBlockUnits = new HashMap();
        expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4)); // Not sure if there need for units in this test
        // Intended-put WIs on A02 with the empty pool on and no twin setting: three candidates.
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_INTENDED_PUT, null, true);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
        Assert.assertEquals("A01", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult)result.getBlockResults().get(0)).getPrelimSwapCandidates();
        Assert.assertEquals(3, prelimCandidates.size());
    }

    @SuppressWarnings("unchecked")
    public void testNonEmptyPoolTwinIntendedToCarry() throws BizViolation
    {
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap();
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
        expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
        Map<String, List<Integer>> expectedBlockUnits = new HashMap();
        expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4)); // Not sure if there need for units in this test
        // Intended-carry with the empty pool off and no twin setting: zero candidates.
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_INTENDED_CARRY, null, false);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
        Assert.assertEquals("A01", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult)result.getBlockResults().get(0)).getPrelimSwapCandidates();
        Assert.assertEquals(0, prelimCandidates.size());
    }

    public void nontestNonEmptyPoolTwinsAllowedSameWQ() throws BizViolation
    {
        // Worst block A00 holds 9 WIs in period 0 and A02 8 in period 2; both names end in even
        // digits, so both blocks receive alternating PREV and NEXT twin values, and no units
        // exist.
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap();
        expectedBlocksToWis.put("A00", Arrays.asList( 9,3,4,2));
        expectedBlocksToWis.put("A02", Arrays.asList( 0,1,8,2));
        Map<String, List<Integer>> expectedBlockUnits = new HashMap();
        expectedBlockUnits.put("A02", Arrays.asList(0, 0, 0, 0)); // Not sure if there need for units in this test
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, TwinWithEnum.PREV, TwinWithEnum.NEXT);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NONE);
        setConfigProviderValue("_swapTwins", true);
        IBlockImpactMinimizerSolveStrategy solveStrategy = prepareBIMSolveStrategyForWiAndUnitParametersTest(
            expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_WITH, null, false);

        // _dataProvider was set by the prepare call just above, so this is the map the strategy
        // will run on.
        Map<ValueHolder,List<Map<Serializable,ValueHolder>>> blockImpactMap = _dataProvider.getFullBlockImpactMap();
        Map<Serializable, ValueHolder> impactedWiMap = new HashMap();
        LOGGER.setLevel(Level.DEBUG);
        Map<String, Integer> impactDetailMap = new HashMap<String, Integer>();
        // A00's WIs are collected before the run so that each match can later be mapped back to
        // the WI it moves.
        saveImpactedWiKeysAndLog(blockImpactMap, impactedWiMap);
        IBlockImpactMinimizerCompletionEvent result = solveStrategy.executeStrategy();
        logTwinBimResults(result);
        Assert.assertEquals("A00", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();
        WiSwapCandidates singleChosenCandidate = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getSingleChosenCandidate();
        Map<Serializable, WiSwapCandidates> matches = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getCandidstesFilteredByMatches();
        assertNotNull(matches);
        Map<Serializable, ValueHolder> matchedImpactedWiMap = new HashMap<>();
        Map<Serializable, ValueHolder> matchedTargetWiMap = new HashMap<>();
        // Matches are split into impacted and target WI maps; each WI in either map must then find
        // its twin companion in the same map, so no pair is split by the swap.
        prepareMatchesMaps(matches, impactedWiMap, matchedImpactedWiMap, matchedTargetWiMap);
        final int expectedPrelimCandidateSize = 2;
        final int expectedNumWisSwapped = 4;
        final int expectedTimePeriodsWisSwappedFrom = 2;
        Assert.assertEquals("A02", singleChosenCandidate.getBlockName());
        Assert.assertEquals(expectedPrelimCandidateSize, prelimCandidates.size());
        Assert.assertEquals(expectedNumWisSwapped, singleChosenCandidate.getCandidates().keySet().size());
        Assert.assertEquals(expectedTimePeriodsWisSwappedFrom, singleChosenCandidate.getTimePeriod());
        Assert.assertEquals(expectedNumWisSwapped, matches.keySet().size());
        Map<String,Integer> targetBlockToCandidates = getTargetBlockToCandidateCounts(matches);
        Assert.assertEquals(new Integer(expectedNumWisSwapped), targetBlockToCandidates.get("A02"));
        for (ValueHolder vh: matchedImpactedWiMap.values()) {
            Assert.assertTrue(BlockImpactMinimizerServiceUtils.hasTwinCompanionOrNonTwin(vh,matchedImpactedWiMap,null).hasCompanion());
        }
        for (ValueHolder vh: matchedTargetWiMap.values()) {
            Assert.assertTrue(BlockImpactMinimizerServiceUtils.hasTwinCompanionOrNonTwin(vh,matchedTargetWiMap,null).hasCompanion());
        }
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, null);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, null);
        setConfigProviderValue("_swapTwins", false);
    }

    public void nontestNonEmptyPoolTwinsAllowedDifferentWQs() throws BizViolation
    {
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap();
        expectedBlocksToWis.put("A00", Arrays.asList( 9,3,4,2));
        expectedBlocksToWis.put("A02", Arrays.asList( 0,1,8,2));
        Map<String, List<Integer>> expectedBlockUnits = new HashMap();
        expectedBlockUnits.put("A02", Arrays.asList(0, 0, 0, 0)); // Not sure if there need for units in this test
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, TwinWithEnum.PREV, TwinWithEnum.NEXT);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NONE);
        // The prepare helper compares keys only: a WI whose sequence number equals a key goes on
        // work queue 2, the rest on queue 1.
        Map<Long, Long> wqAlterMap = new HashMap<>();
        wqAlterMap.put(22L,2L);
        wqAlterMap.put(24L,2L);

        wqAlterMap.put(26L,2L);
        wqAlterMap.put(28L,2L);
        setConfigProviderValue("_swapTwins", true);
        // The six-argument prepare form takes the queue map; with WIs 22, 24, 26 and 28 on queue
        // 2, one candidate of two WIs is expected.
        IBlockImpactMinimizerSolveStrategy solveStrategy = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_WITH, null, false, wqAlterMap);
        Map<ValueHolder,List<Map<Serializable,ValueHolder>>> blockImpactMap = _dataProvider.getFullBlockImpactMap();
        Map<Serializable, ValueHolder> impactedWiMap = new HashMap();
        LOGGER.setLevel(Level.DEBUG);
        Map<String, Integer> impactDetailMap = new HashMap<String, Integer>();
        saveImpactedWiKeysAndLog(blockImpactMap, impactedWiMap);
        IBlockImpactMinimizerCompletionEvent result = solveStrategy.executeStrategy();
        logTwinBimResults(result);
        Assert.assertEquals("A00", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();
        WiSwapCandidates singleChosenCandidate = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getSingleChosenCandidate();
        Map<Serializable, WiSwapCandidates> matches = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getCandidstesFilteredByMatches();
        assertNotNull(matches);
        Map<Serializable, ValueHolder> matchedImpactedWiMap = new HashMap<>();
        Map<Serializable, ValueHolder> matchedTargetWiMap = new HashMap<>();
        prepareMatchesMaps(matches, impactedWiMap, matchedImpactedWiMap, matchedTargetWiMap);
        final int expectedPrelimCandidateSize = 1;
        final int expectedNumWisSwapped = 2;
        final int expectedTimePeriodsWisSwappedFrom = 2;
        Assert.assertEquals("A02", singleChosenCandidate.getBlockName());
        Assert.assertEquals(expectedPrelimCandidateSize, prelimCandidates.size());
        Assert.assertEquals(expectedNumWisSwapped, singleChosenCandidate.getCandidates().keySet().size());
        Assert.assertEquals(expectedTimePeriodsWisSwappedFrom, singleChosenCandidate.getTimePeriod());
        Assert.assertEquals(expectedNumWisSwapped, matches.keySet().size());
        Map<String,Integer> targetBlockToCandidates = getTargetBlockToCandidateCounts(matches);
        Assert.assertEquals(new Integer(expectedNumWisSwapped), targetBlockToCandidates.get("A02"));
        for (ValueHolder vh: matchedImpactedWiMap.values()) {
            Assert.assertTrue(BlockImpactMinimizerServiceUtils.hasTwinCompanionOrNonTwin(vh,matchedImpactedWiMap,null).hasCompanion());
        }
        for (ValueHolder vh: matchedTargetWiMap.values()) {
            Assert.assertTrue(BlockImpactMinimizerServiceUtils.hasTwinCompanionOrNonTwin(vh,matchedTargetWiMap,null).hasCompanion());
        }
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, null);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, null);
        setConfigProviderValue("_swapTwins", false);
    }

    public void nontestNonEmptyPoolTwinsAvoidBreakingPairsWithDisturbanceLimit() throws BizViolation
    {
        // The shuffle flag is forced on so the first build reorders period entries; it is put back
        // after the first run inside the loop, so the later iterations build with the saved value.
        boolean wasShufflingEntries = _forceShuffleEntriesInsidePeriod;
         _forceShuffleEntriesInsidePeriod = true;
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap();
        expectedBlocksToWis.put("A00", Arrays.asList( 9,3,4,2));
        expectedBlocksToWis.put("A02", Arrays.asList( 0,8,0,0));
        Map<String, List<Integer>> expectedBlockUnits = new HashMap();
        expectedBlockUnits.put("A02", Arrays.asList(0, 0, 0, 0)); // Not sure if there need for units in this test
        for (long i = 1L; i <= 5L; i+=1) {
            setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NEXT, TwinWithEnum.PREV);
            setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NONE);
            setConfigProviderValue("_swapTwins", true);
            IBlockImpactMinimizerSolveStrategy solveStrategy = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                    expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_WITH, null, false);
            GroovyObject groovyDataProvider = (GroovyObject) _dataProvider;
            IBlockImpactMinimizerConfigProvider configProvider = (IBlockImpactMinimizerConfigProvider)
                    groovyDataProvider.invokeMethod("getConfigProvider", null);
            // A00's threshold is saved, replaced by the loop index, and restored after each run.
            long oldTHreshold = configProvider.getBlockImpactThreshold("A00");
            configProvider.setBlockImpactThreshold(i);
            Map<ValueHolder,List<Map<Serializable,ValueHolder>>> blockImpactMap = _dataProvider.getFullBlockImpactMap();

            Map<Serializable, ValueHolder> impactedWiMap = new HashMap();
            LOGGER.setLevel(Level.DEBUG);
            Map<String, Integer> impactDetailMap = new HashMap<>();
            saveImpactedWiKeysAndLog(blockImpactMap, impactedWiMap);
            IBlockImpactMinimizerCompletionEvent result = solveStrategy.executeStrategy();
            _forceShuffleEntriesInsidePeriod = wasShufflingEntries;
            configProvider.setBlockImpactThreshold(oldTHreshold);
            logTwinBimResults(result);
            Assert.assertEquals("A00", result.getWorstBlock());
            List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();
            Map<Serializable, WiSwapCandidates> matches = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getCandidstesFilteredByMatches();
            assertNotNull(matches);
            Map<Serializable, ValueHolder> matchedImpactedWiMap = new HashMap<>();
            Map<Serializable, ValueHolder> matchedTargetWiMap = new HashMap<>();
            prepareMatchesMaps(matches, impactedWiMap, matchedImpactedWiMap, matchedTargetWiMap);
            long expectedNumWisSwapped = 2 * (i / 2); // expect next lowest even number below most recently satisfied number of swaps
            // Expected counts by index: 1 gives 0, 2 and 3 give 2, 4 and 5 give 4.
            Assert.assertEquals(expectedNumWisSwapped, matches.keySet().size());
            for(ValueHolder vh : matchedImpactedWiMap.values()) {
                Assert.assertTrue(BlockImpactMinimizerServiceUtils.hasTwinCompanionOrNonTwin(vh,matchedImpactedWiMap,null).hasCompanion());
            }
            for(ValueHolder vh : matchedTargetWiMap.values()) {
                Assert.assertTrue(BlockImpactMinimizerServiceUtils.hasTwinCompanionOrNonTwin(vh,matchedTargetWiMap,null).hasCompanion());
            }
        }
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, null);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, null);
        setConfigProviderValue("_swapTwins", false);
    }



    /**
     * Swaps twin WIs and verifies that every matched impacted and target WI still has its twin companion,
     * so no twin pair is broken by the swap.
     */
    public void nontestNonEmptyPoolTwinsAvoidBreakingPairsWithDifferentContainerAttribute() throws BizViolation {

        // create the test map of expected blocks and wis
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<String, List<Integer>>();
        expectedBlocksToWis.put("A00", Arrays.asList(9, 3, 4, 2));  // worst block
        expectedBlocksToWis.put("A02", Arrays.asList(0, 0, 4, 0));

        // create the test map for units
        Map<String, List<Integer>> expectedBlockUnits = new HashMap<String, List<Integer>>();
        expectedBlockUnits.put("A02", Arrays.asList(0, 0, 0, 0));

        // set the test WI twin values, alternating NEXT and PREV
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NEXT, TwinWithEnum.PREV);

        // default WI twin value
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NONE);

        // we want to swap twins
        setConfigProviderValue("_swapTwins", true);

        // create the solve strategy with all WI and unit parameters
        IBlockImpactMinimizerSolveStrategy solveStrategy = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis, expectedBlockUnits,
                MovesField.WI_TWIN_WITH, null, false);

        LOGGER.setLevel(Level.DEBUG);

        // now modify one target WI of the worst block
        Map<ValueHolder, List<Map<Serializable, ValueHolder>>> blockImpactMap = _dataProvider.getFullBlockImpactMap();
        // Changes the lowest-sequence PREV WI in the earliest matching period of the first non-A00
        // block, here A02, to NOM96 height, so one twin pair ends up with differing container
        // heights.
        modifyOneTargtetWi(blockImpactMap, "A00", 3, TwinWithEnum.PREV, MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM96);

        // we want to keep track also of array of wis impacted (so we can compare target wis to ones in candidates)
        Map<Serializable, ValueHolder> impactedWiMap = new HashMap<Serializable, ValueHolder>();
        Map<Serializable, ValueHolder> targetWiMap = new HashMap<Serializable, ValueHolder>();
        saveImpactedWiKeysAndLog(blockImpactMap, impactedWiMap);

        // finally execute the strategy
        IBlockImpactMinimizerCompletionEvent result = solveStrategy.executeStrategy();
        logTwinBimResults(result);

        // verify the worst block
        assertEquals("A00", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();

        Map<Serializable, WiSwapCandidates> matches = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getCandidstesFilteredByMatches();
        assertNotNull(matches);

        // get maps of impacted and target WIs after matches
        Map<Serializable, ValueHolder> matchedImpactedWiMap = new HashMap<Serializable, ValueHolder>();
        Map<Serializable, ValueHolder> matchedTargetWiMap = new HashMap<Serializable, ValueHolder>();
        prepareMatchesMaps(matches, impactedWiMap, matchedImpactedWiMap, matchedTargetWiMap);

        // now we will analyze each pair to verify that we dont break any pair
        int expectedNumWisSwapped = 2;
        assertEquals(2, matches.keySet().size()); // assert quantity of swap wis

        for (ValueHolder vh : matchedImpactedWiMap.values()) {
            assertTrue(BlockImpactMinimizerServiceUtils.hasTwinCompanionOrNonTwin(vh, matchedImpactedWiMap, null).hasCompanion());
        }

        for (ValueHolder vh : matchedTargetWiMap.values()) {
            assertTrue(BlockImpactMinimizerServiceUtils.hasTwinCompanionOrNonTwin(vh, matchedTargetWiMap, null).hasCompanion());
        }

        // restore values we set for testing
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, null);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, null);
        setConfigProviderValue("_swapTwins", false);

    }

    /**
     * Verifies that the worst block gets its swap candidates from a block that has units but no wis.
     */
    public void testEmptyPoolWithoutHolds() throws BizViolation {
        // create the test map of expected blocks and wis.
        // numbers represent number of WIs for each block for each period.
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<String, List<Integer>>();
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));    // worst block
        expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
        expectedBlocksToWis.put("A03", Arrays.asList(0, 0, 0, 0));

        // create the test map for units
        Map<String, List<Integer>> expectedBlockUnits = new HashMap<String, List<Integer>>();
        expectedBlockUnits.put("A03", Arrays.asList(1, 2, 3, 4));   // this block has no wis but has units

        // create the solve strategy with all WI and unit parameters
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis, expectedBlockUnits,
                MovesCompoundField.WI_UYV_UFV_UNIT_STOPPED_VESSEL, UnitField.UFV_UNIT_STOPPED_VESSEL, true);

        // A03 is odd, so its units get UFV_UNIT_STOPPED_VESSEL false, while A02's WIs, even, get
        // true.
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        // verify the worst block
        assertEquals("A01", result.getWorstBlock());

        // Candidates are read from the second block result, as in the other scenarios where a
        // block has units only.
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1)).getPrelimSwapCandidates();
        assertEquals(3, prelimCandidates.size());

        WiSwapCandidates chosenCandidate = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1)).getSingleChosenCandidate();
        assertEquals("A03", chosenCandidate.getBlockName());
    }

    // Reads without advancing the twin alternation counter; the builder uses this form to test
    // whether a test value exists at all.
    private static Object getWIMetaFieldTestValue(@NotNull MetafieldId inWIMetafield) {
        return getWIMetaFieldTestValue(inWIMetafield, false);
    }

    // Alternation applies only to WI_TWIN_WITH and only while an alternate is stored; other fields
    // return the stored value. Example: primary PREV, alternate NEXT and counter 3 give NEXT, and
    // with inIncrementCounter the counter moves to 4.
    private static Object getWIMetaFieldTestValue(@NotNull MetafieldId inWIMetafield, boolean inIncrementCounter) {

        if (inWIMetafield.equals(MovesField.WI_TWIN_WITH)
                && voTestWIValues.getFieldValue(TEST_ALT_VALUE) != null) {
            Object retVal = voTestValuesCounter % 2 == 0 ? voTestWIValues.getFieldValue(inWIMetafield) :
                    voTestWIValues.getFieldValue(TEST_ALT_VALUE);

            if (inIncrementCounter) {
                voTestValuesCounter++;
            }

            return retVal;
        } else {
            return voTestWIValues.getFieldValue(inWIMetafield);
        }
    }

    private static Object getWIMetaFieldDefaultValue(@NotNull MetafieldId inWIMetafield) {
        return voDefaultWIValues.getFieldValue(inWIMetafield);
    }

    // Returns null for a setting never stored, which the prepare helper treats as leave unchanged.
    private static Object getConfigProviderValue(@NotNull String inSettingName) {
        return configProviderSetting.get(inSettingName);
    }

    // Stores a setting for the next preparation; the map is static, so the value stays until
    // overwritten.
    private static void setConfigProviderValue(@NotNull String inSettingName, Object inSettingValue) {
        configProviderSetting.put(inSettingName, inSettingValue);
    }

    /**
     * Same as testEmptyPoolWithoutHolds, but checked against damage severity, with no damaged units or WIs.
     */
    public void testEmptyPoolWithoutDamagedUnits() throws BizViolation {
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<String, List<Integer>>();
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));    // worst block
        expectedBlocksToWis.put("A03", Arrays.asList(0, 0, 0, 0));

        // create the test map for units
        Map<String, List<Integer>> expectedBlockUnits = new HashMap<String, List<Integer>>();
        expectedBlockUnits.put("A03", Arrays.asList(1, 2, 3, 4));   // this block has no wis but has units

        // make sure none of the units and WIs are damaged
        setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

        // NONE in every slot, so A03's units are undamaged whichever parity applies.
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis, expectedBlockUnits,
                MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, UnitField.UFV_DAMAGE_SEVERITY, true);

        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        // verify the worst block
        assertEquals("A01", result.getWorstBlock());

        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1)).getPrelimSwapCandidates();
        assertEquals(3, prelimCandidates.size());

        WiSwapCandidates chosenCandidate = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1)).getSingleChosenCandidate();
        assertEquals("A03", chosenCandidate.getBlockName());

    }

    /**
     * Swapping damaged containers is allowed up to MAJOR severity and the test WIs and units have MAJOR damage,
     * so swap candidates are found for the worst block.
     */
    public void testEmptyPoolWithMajorDamagedUnitsSwapSettingTrueServeritySetToMajor() throws BizViolation {
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<String, List<Integer>>();
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));    // worst block
        expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

        // create the test map for units
        Map<String, List<Integer>> expectedBlockUnits = new HashMap<String, List<Integer>>();
        expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

        // allow swapping damaged containers and set the test damage severity to MAJOR
        setConfigProviderValue("_swapDamagedContainers", true);
        setConfigProviderValue("_maxDamageSeveritySetting", EqDamageSeverityEnum.MAJOR);
        setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.MAJOR);
        setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.MAJOR);
        setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

        // Empty pool on; A02 holds both WIs and units, all MAJOR on the even side, within the
        // MAJOR limit stored above.
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis, expectedBlockUnits,
                MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, UnitField.UFV_DAMAGE_SEVERITY, true);

        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        // verify the worst block
        assertEquals("A01", result.getWorstBlock());

        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();
        assertEquals(3, prelimCandidates.size());

        // reset everything back
        setConfigProviderValue("_swapDamagedContainers", false);
        setConfigProviderValue("_maxDamageSeveritySetting", EqDamageSeverityEnum.MINOR);
        setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

    }

    // Stores no config setting, so whatever swap-damaged and max severity values earlier tests
    // left apply; A02 has MAJOR units only, and three candidates are expected in the second
    // result.
    public void testEmptyPoolWithDamagedUnits() throws BizViolation {
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<String, List<Integer>>();
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));    // worst block
        expectedBlocksToWis.put("A02", Arrays.asList(0, 0, 0, 0));

        // create the test map for units
        Map<String, List<Integer>> expectedBlockUnits = new HashMap<String, List<Integer>>();
        expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));   // this block has no wis but has units

        // set the test damage severity of units and WIs to MAJOR
        setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.MAJOR);
        setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.MAJOR);
        setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis, expectedBlockUnits,
                MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, UnitField.UFV_DAMAGE_SEVERITY, true);

        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        // verify the worst block
        assertEquals("A01", result.getWorstBlock());

        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1)).getPrelimSwapCandidates();
        assertEquals(3, prelimCandidates.size());

        // reset everything back
        setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

    }

    // Same data with the empty pool off: A02 has no WIs, so zero candidates.
    public void testNonEmptyPoolWithDamagedUnits() throws BizViolation {
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<String, List<Integer>>();
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));    // worst block
        expectedBlocksToWis.put("A02", Arrays.asList(0, 0, 0, 0));

        // create the test map for units
        Map<String, List<Integer>> expectedBlockUnits = new HashMap<String, List<Integer>>();
        expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));   // this block has no wis but has units

        // set the test damage severity of units and WIs to MAJOR
        setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.MAJOR);
        setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.MAJOR);
        setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis, expectedBlockUnits,
                MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, UnitField.UFV_DAMAGE_SEVERITY, false);

        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        // verify the worst block
        assertEquals("A01", result.getWorstBlock());

        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();
        assertEquals(0, prelimCandidates.size());

        // reset everything back
        setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
    }

    // Data provider for count-only scenarios: the same counts feed both the block impact map and
    // the empty container map, the CHE zone finder returns an empty list, and a fake data accessor
    // is supplied.
    private IBlockImpactMinimizerDataProvider getTestDataProvider(@NotNull Map<String, List<Integer>> inBlockNameToNumWisForPeriod) throws BizViolation {

        IBlockImpactMinimizerDataProvider dataProvider = BlockImpactMinimizerTestUtils.createTestDataProvider();

        // we are testing setting data provider in problem solver via data provider's properties/closures
        // the full map should be null before the maps are set
        assertNull(dataProvider.getFullBlockImpactMap());

        // set the maps through the Groovy data provider's setters
        GroovyObject groovyDataProvider = (GroovyObject)dataProvider;
        // Both maps are built from the same counts by the old-style builders.
        groovyDataProvider.invokeMethod("setBlockImpactMap", BlockImpactMinimizerTestUtils.buildDataProviderTestBlockInputMap(inBlockNameToNumWisForPeriod));
        groovyDataProvider.invokeMethod("setEmptyContainerMap", BlockImpactMinimizerTestUtils.buildDataProviderTestBlockUnitInputMap(inBlockNameToNumWisForPeriod));

        Map<ValueHolder, List<Map<Serializable, ValueHolder>>> fullBlockImpactMap = dataProvider.getFullBlockImpactMap();
        assertNotNull(fullBlockImpactMap);

        // The problem solver is set here and again by getSolveStrategy through the
        // AbstractDataProvider type.
        dataProvider.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

        Function<Void, List<ValueHolder>> activeCheZoneFinderFunction = new Function<Void, List<ValueHolder>>() {
            @Override
            public List<ValueHolder> apply(Void inVoid) {
                return new ArrayList<ValueHolder>();
            }
        };

        groovyDataProvider.invokeMethod("setActiveCheZoneFinderFunction", activeCheZoneFinderFunction);

        Function<Void, IBlockImpactMinimizerDataAccessor> dataAccessorFunction = new Function<Void, IBlockImpactMinimizerDataAccessor>() {
            @Override
            public IBlockImpactMinimizerDataAccessor apply(Void inVoid) {
                return new FakeBlockImpactMinimizerDataAccessor();
            }
        };

        groovyDataProvider.invokeMethod("setDataAccessorFunction", dataAccessorFunction);

        return dataProvider;
    }

    // Creates a new strategy and gives it a mock problem solver wrapping this data provider and
    // the instance's config provider.
    protected IBlockImpactMinimizerSolveStrategy getTestSolveStrategy(IBlockImpactMinimizerDataProvider inDataProvider) throws BizViolation {
        IBlockImpactMinimizerSolveStrategy ss = BlockImpactMinimizerTestUtils.createTestSolveStrategy();
        ss.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(inDataProvider, _testConfigProvider));
        return ss;
    }

    private IBlockImpactMinimizerConfigProvider getTestConfigProvider() {
        return _testConfigProvider;
    }

	// Sums candidates per target block across matches. Each match is asserted to hold exactly one
	// candidate WI, so a block's total equals the number of matches that target it. Example: six
	// matches, three to A03, two to A02 and one to A04, give A03=3, A02=2, A04=1.
	private static Map<String, Integer> getTargetBlockToCandidateCounts(Map<Serializable, WiSwapCandidates> inMatches) {

		Map<String, Integer> targetBlockToCandidates = new HashMap<>();

		for (Map.Entry<Serializable, WiSwapCandidates> serializableWiSwapCandidatesEntry : inMatches.entrySet()) {
			WiSwapCandidates target = serializableWiSwapCandidatesEntry.getValue();
			assertEquals(1, target.getCandidates().keySet().size());
			String itBlock = target.getBlockName();
			if (targetBlockToCandidates.get(itBlock) == null) {
				targetBlockToCandidates.put(itBlock, target.getCandidates().keySet().size());
			} else {
				int oldSize = targetBlockToCandidates.get(itBlock);
				targetBlockToCandidates.put(itBlock, oldSize + target.getCandidates().keySet().size());
			}
		}
		return targetBlockToCandidates;
	}

	// Checks preliminary candidates span the expected number of distinct blocks, never A01, which
	// is the worst block in every caller, and never period 0.
	private static void assertBasicCandidateAttrributes(@NotNull List<WiSwapCandidates> inPrelimCandidates,
	                                                    int inExpeectedNumBlocks) {
		Set<Integer> timePeriods = new HashSet<>();
		Set<String> blockNames = new HashSet<>();

		for (WiSwapCandidates candidte : inPrelimCandidates) {
			blockNames.add(candidte.getBlockName());
			timePeriods.add(candidte.getTimePeriod());
		}

		assertEquals(inExpeectedNumBlocks, blockNames.size());
		assertFalse(blockNames.contains("A01"));
		assertFalse(timePeriods.contains(new Integer(0)));
	}

	// Stores no max severity, so the value already in configProviderSetting applies: MINOR if an
	// earlier test reset it, otherwise the config provider's own. MINOR damage on A02 is expected
	// to give three candidates.
	public void testNonEmptyPoolWithMinorDamagedUnitsCriteriaSettingMinor() throws BizViolation {
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
		expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
		expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		setConfigProviderValue("_swapDamagedContainers", true);

		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.MINOR);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.MINOR);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
				expectedBlockUnits, MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, UnitField.UFV_DAMAGE_SEVERITY, false);

		IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

		assertEquals("A01", result.getWorstBlock());

		List<WiSwapCandidates> prelimCandidates =
				((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();

		assertEquals(3, prelimCandidates.size());

		// Reset all values to their original state
		setConfigProviderValue("_swapDamagedContainers", false);

		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
	}

	// MAJOR damage on A02 with swapping allowed but no severity stored here: zero candidates.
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

		assertEquals(0, prelimCandidates.size());

		// Reset all values to their original state
		setConfigProviderValue("_swapDamagedContainers", false);

		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
	}

	// A03 is odd, so its WIs and units end with the default NONE even though REPAIRED is stored as
	// the test value: the details functions write REPAIRED first and the builder then overwrites
	// it.
	public void testNonEmptyPoolWithNoDamagedUnits() throws BizViolation {
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
		expectedBlocksToWis.put("A03", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
		expectedBlockUnits.put("A03", Arrays.asList(1, 2, 3, 4));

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
		assertEquals("A03", chosenCandidate.getBlockName());

		// Reset all values to their original state
		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
	}

	// Empty pool on with MINOR damage under a MAJOR limit: three candidates.
	public void testEmptyPoolWithMinorDamagedUnitsSwapSettingTrueServeritySetToMajor() throws BizViolation {
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
		expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

		Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
		expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));

		setConfigProviderValue("_swapDamagedContainers", true);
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
		setConfigProviderValue("_maxDamageSeveritySetting", EqDamageSeverityEnum.MINOR);

		setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

		setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
		setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
	}

	// A03's units are in an odd block and so non-hazardous; the second block result chooses A03.
	public void testEmptyPoolWithoutHazards() throws BizViolation {
		Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
		expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
		expectedBlocksToWis.put("A03", Arrays.asList(0, 0, 0, 0));

		Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
		expectedBlockUnits.put("A03", Arrays.asList(1, 2, 3, 4));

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

	// A02's WIs are in an even block and so hazardous: zero candidates.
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
		assertEquals(0, prelimCandidates.size());
	}

	@SuppressWarnings("unchecked")
	public void testPopulateSwapData() throws  BizViolation {
		// Compares the parser's swap data for a WI pair with the old-style builder's, then does
		// the same for a pool container swap.
		final Map<String, Object> swapData = new HashMap<String, Object>();
		WorkQueue mockWQ = createMock(WorkQueue.class);
		expect(mockWQ.getWqName()).andStubReturn("WQName");
		replay(mockWQ);

		// Positions are plain objects; the same object serves as a unit's last known position and
		// its WI's from position.
		LocPosition fakeToPos1 = new LocPosition();
		LocPosition fakeFromPos1 = new LocPosition();
		LocPosition fakeToPos2 = new LocPosition();
		LocPosition fakeFromPos2 = new LocPosition();
		EquipType mockEqType1 = (EquipType)createMock(EquipType.class);
		expect(mockEqType1.getEqtypId()).andStubReturn("EQTP1");
		replay(mockEqType1);
		EquipType mockEqType2 = (EquipType)createMock(EquipType.class);
		expect(mockEqType2.getEqtypId()).andStubReturn("EQTP2");
		replay(mockEqType2);
		Equipment mockEquipment1 = (Equipment)createMock(Equipment.class);
		expect(mockEquipment1.getEqEquipType()).andStubReturn(mockEqType1);
		replay(mockEquipment1);
		Equipment mockEquipment2 = (Equipment)createMock(Equipment.class);
		expect(mockEquipment2.getEqEquipType()).andStubReturn(mockEqType2);
		replay(mockEquipment2);
		Unit mockUnit1 = (Unit)createMock(Unit.class);
		expect(mockUnit1.getUnitId()).andStubReturn("UNIT_ID_1");
		expect(mockUnit1.getUnitCategory()).andStubReturn(UnitCategoryEnum.EXPORT);
		expect(mockUnit1.getUnitEquipment()).andStubReturn(mockEquipment1);
		expect(mockUnit1.getUnitFreightKind()).andStubReturn(FreightKindEnum.FCL);
		replay(mockUnit1);
		Unit mockUnit2 = (Unit)createMock(Unit.class);
		expect(mockUnit2.getUnitId()).andStubReturn("UNIT_ID_2");
		expect(mockUnit2.getUnitCategory()).andStubReturn(UnitCategoryEnum.IMPORT);
		expect(mockUnit2.getUnitEquipment()).andStubReturn(mockEquipment2);
		expect(mockUnit2.getUnitFreightKind()).andStubReturn(FreightKindEnum.MTY);
		replay(mockUnit2);
		UnitFacilityVisit mockUfv1 = (UnitFacilityVisit)createMock(UnitFacilityVisit.class);
		expect(mockUfv1.getUfvUnit()).andStubReturn(mockUnit1);
		expect(mockUfv1.getUfvLastKnownPosition()).andStubReturn(fakeFromPos1);
		expect(mockUfv1.getPrimaryKey()).andStubReturn(1000l);
		replay(mockUfv1);
		UnitFacilityVisit mockUfv2 = (UnitFacilityVisit)createMock(UnitFacilityVisit.class);
		expect(mockUfv2.getUfvUnit()).andStubReturn(mockUnit2);
		expect(mockUfv2.getUfvLastKnownPosition()).andStubReturn(fakeFromPos2);
		expect(mockUfv2.getPrimaryKey()).andStubReturn(1010l);
		replay(mockUfv2);

		WorkInstruction mockSourceWi = createMock(WorkInstruction.class);
		// Estimated move times lie 5 and 10 minutes ahead of now, 300000 and 600000 ms.
		expect(mockSourceWi.getWiEstimatedMoveTime()).andStubReturn (new Date(new Date().getTime() + 300000));
		expect(mockSourceWi.getWiPushrateTimeOffset()).andStubReturn (4L);
		expect(mockSourceWi.getWiWorkQueue()).andStubReturn(mockWQ);
		expect(mockSourceWi.getWiSequence()).andStubReturn(1L);
		expect(mockSourceWi.getWiIsTandemWithNext()).andStubReturn(true);
		expect(mockSourceWi.getWiIsTandemWithPrevious()).andStubReturn(false);
		expect(mockSourceWi.getWiToPosition()).andStubReturn(fakeToPos1);
		expect(mockSourceWi.getWiFromPosition()).andStubReturn(fakeFromPos1);
		expect(mockSourceWi.getWiUfv()).andStubReturn(mockUfv1);
		// Source WI gkey 10 and target gkey 100 are the keys stubbed on the data provider below.
		expect(mockSourceWi.getPrimaryKey()).andStubReturn(10l);
		expect(mockSourceWi.getWiGkey()).andStubReturn(10l);
		replay(mockSourceWi);
		WorkInstruction mockTargetWi = createMock(WorkInstruction.class);
		expect(mockTargetWi.getWiEstimatedMoveTime()).andStubReturn (new Date(new Date().getTime() + 600000));
		expect(mockTargetWi.getWiPushrateTimeOffset()).andStubReturn (5l);
		expect(mockTargetWi.getWiWorkQueue()).andStubReturn(mockWQ);
		expect(mockTargetWi.getWiSequence()).andStubReturn(2L);
		expect(mockTargetWi.getWiIsTandemWithNext()).andStubReturn(false);
		expect(mockTargetWi.getWiIsTandemWithPrevious()).andStubReturn(false);
		expect(mockTargetWi.getWiToPosition()).andStubReturn(fakeToPos2);
		expect(mockTargetWi.getWiFromPosition()).andStubReturn(fakeFromPos2);
		expect(mockTargetWi.getWiUfv()).andStubReturn(mockUfv2);
		expect(mockTargetWi.getPrimaryKey()).andStubReturn(100l);
		expect(mockTargetWi.getWiGkey()).andStubReturn(100l);
		replay(mockTargetWi);

		ValueHolder mockCheZoneVh1 = createMock(ValueHolder.class);
		expect(mockCheZoneVh1.getFieldValue((MetafieldId)anyObject())).andStubReturn("BLOCK_1");
		replay(mockCheZoneVh1);

		ValueHolder mockCheZoneVh2 = createMock(ValueHolder.class);
		expect(mockCheZoneVh2.getFieldValue((MetafieldId)anyObject())).andStubReturn("BLOCK_2");
		replay(mockCheZoneVh2);

		// Only these keys are stubbed, and a default mock throws on any other call, so both
		// builders may only ask for rehandle counts and CHE zones of WI gkeys 10 and 100 and UFV
		// gkey 1010.
		IBlockImpactMinimizerDataProvider mockDataProvider =
			createMock(IBlockImpactMinimizerDataProvider.class);
		expect(mockDataProvider.getRehandleCountForWi(10L)).andStubReturn(2);
		expect(mockDataProvider.getRehandleCountForWi(100L)).andStubReturn(3);
		expect(mockDataProvider.findCheZoneCoveringUnitForWIGkey(10L)).andStubReturn(mockCheZoneVh1);
		expect(mockDataProvider.findCheZoneCoveringUnitForWIGkey(100L)).andStubReturn(mockCheZoneVh2);
		// UFV 1010 is mockUfv2, the pool container of the second comparison.
		expect(mockDataProvider.findCheZoneCoveringUnitForUfvGkey(1010L)).andStubReturn(mockCheZoneVh2);
		expect(mockDataProvider.getRehandleCountForUfv(1010L)).andStubReturn(3);
		replay(mockDataProvider);

		BimSwapHistoryDataParser.populateWiSwapData(swapData, mockSourceWi, mockTargetWi, mockDataProvider);

		final Map<String, Object> swapDataOther = new HashMap<String, Object>();
		BlockImpactMinimizerTestUtils.populateSwapDataOldStyle(swapDataOther, mockSourceWi, mockTargetWi, mockDataProvider);

		assertEquals(swapData.size(), swapDataOther.size());
		for (Map.Entry<String, Object> entry : swapData.entrySet()) {
			Object valueOther = swapDataOther.get(entry.getKey());
			assertEquals(entry.getKey(), entry.getValue(), valueOther);
		}

		final Map<String, Object> swapDataPool = new HashMap<String, Object>();
		BimSwapHistoryDataParser.populatePoolContainerSwapData(swapDataPool, mockSourceWi, mockUfv2, mockDataProvider);

		final Map<String, Object> swapDataPoolOther = new HashMap<String, Object>();
		BlockImpactMinimizerTestUtils.populatePoolContainerSwapDataOldStyle(swapDataPoolOther, mockSourceWi, mockUfv2, mockDataProvider);

		assertEquals(swapDataPool.size(), swapDataPoolOther.size());
		for (Map.Entry<String, Object> entry : swapDataPool.entrySet()) {
			Object valueOther = swapDataPoolOther.get(entry.getKey());
			assertEquals(entry.getKey(), entry.getValue(), valueOther);
		}

	}

	@SuppressWarnings("unchecked")
	public void testPopulateSectionMaps(){
		// Details keyed by the parser's names; both section builders receive the same details,
		// start time, 30-second window and locale.
		Map<String, Object> theDetails = new HashMap<String, Object>();
		theDetails.put("IMPACTED_BLOCK_NAME", "IMPACTED_BLOCK");
		theDetails.put("TARGET_BLOCK_NAME", "TARGET_BLOCK");
		theDetails.put("IMPACTED_BLOCK_WI_COUNT", 5);
		theDetails.put("TARGET_BLOCK_WI_COUNT", 2);
		theDetails.put("SOURCE_WI_WQ", "SOURCE_QUEUE");
		theDetails.put("TARGET_WI_WQ", "TARGET_NAME");
		theDetails.put("SOURCE_UNIT_PLANNED_POS", "SOURCE_PLANNED_POS");
		theDetails.put("TARGET_UNIT_PLANNED_POS", "TARGET_PLANNED_POS");
		theDetails.put("SOURCE_WI_EMT", new Date().getTime() + 300000);
		theDetails.put("TARGET_WI_EMT", new Date().getTime() + 600000);
		theDetails.put("SOURCE_UNIT_CHE_ZONE_COVERAGE", "BLOCK_1");
		theDetails.put("TARGET_UNIT_CHE_ZONE_COVERAGE", "BLOCK_2");
		theDetails.put("SOURCE_UNIT_REHANDLES", 2);
		theDetails.put("TARGET_UNIT_REHANDLES", 3);
		theDetails.put("SOURCE_UNIT_FREIGHT_KIND", FreightKindEnum.FCL.getKey());
		theDetails.put("TARGET_UNIT_FREIGHT_KIND", FreightKindEnum.MTY.getKey());
		theDetails.put("SOURCE_UNIT_EQUIP_TYPE", "4400");
		theDetails.put("TARGET_UNIT_EQUIP_TYPE", "4200");
		theDetails.put("SOURCE_UNIT_CATEGORY", UnitCategoryEnum.IMPORT.getKey());
		theDetails.put("TARGET_UNIT_CATEGORY", UnitCategoryEnum.EXPORT.getKey());
		theDetails.put("SOURCE_UNIT_TIER_HEIGHT", 4);
		theDetails.put("TARGET_UNIT_TIER_HEIGHT", 5);
		theDetails.put("SOURCE_SORT_REASONS", "REASON_1");
		theDetails.put("TARGET_SORT_REASONS", "REASON_2");
		final Locale locale = Locale.ENGLISH;
		final Integer impactWinSizesec = 30;
		final Long solStartTime = new Date().getTime();

		Date start = new Date(solStartTime);
		Map<String, String> testMap1 = new HashMap<String, String>();
		Map<String, String> testMap2 = new HashMap<String, String>();
		BimSwapHistoryDataParser.populateSectionMaps(
				BimSwapHistoryDataParser.DATA_VALUE_CONTS_TO_LABELS, theDetails, testMap1, testMap2, start, impactWinSizesec, Locale.ENGLISH);


		Map<String, String> testMap1Other = new HashMap<String, String>();
		Map<String, String> testMap2Other = new HashMap<String, String>();
		// OLD TEST
		BlockImpactMinimizerTestUtils.testPopulateSectionMapsOldStyle(
				BimSwapHistoryDataParser.DATA_VALUE_CONTS_TO_LABELS, theDetails, testMap1Other, testMap2Other, start, impactWinSizesec, Locale.ENGLISH);

		assertEquals(testMap1.size(), testMap1Other.size());
		// Besides matching, the first map must hold the "High Impact Block" label and the second
		// "Low Impact Block"; the flag is cleared between the two scans.
		boolean hasImpactBlockKey = false;
		for (Map.Entry<String, String> entry : testMap1.entrySet()) {
			assertNotNull(entry.getKey());
			if ("High Impact Block".equals(entry.getKey())) {
				hasImpactBlockKey = true;
			}
			Object valueOther = testMap1Other.get(entry.getKey());
			assertEquals(entry.getKey(), entry.getValue(), valueOther);
		}
		assertTrue(hasImpactBlockKey);
		hasImpactBlockKey = false;

		assertEquals(testMap2.size(), testMap2Other.size());
		for (Map.Entry<String, String> entry : testMap2.entrySet()) {
			assertNotNull(entry.getKey());
			if ("Low Impact Block".equals(entry.getKey())) {
				hasImpactBlockKey = true;
			}
			Object valueOther = testMap2Other.get(entry.getKey());
			assertEquals(entry.getKey(), entry.getValue(), valueOther);
		}
		assertTrue(hasImpactBlockKey);
	}

	public void testSwapWiByGetMetafieldsAndThenSwap() {

		final GroovyHelper groovyHelper = GroovyHelper.create("extension/system/BlockImpactMinimizerDefaultSolveStrategy.groovy");

		// The source mock reads 2 and 9 and must be set to 1 and 8; the target reads 1 and 8 and
		// must be set to 2 and 9. So the source's change has prior 9 and new 8, the target's prior
		// 8 and new 9.
		final long sourchOffset = 8L;
		final long targetOffset = 9L;

		// createMockWi records the setter calls the swap must make; the getter stubs below give
		// the values each WI holds before it.
		WorkInstruction sourceWI = createMockWi(1L, 8L);
		expect(sourceWI.getFieldValue(MovesField.WI_SEQUENCE)).andStubReturn(2L);
		expect(sourceWI.getFieldValue(MovesField.WI_PUSHRATE_TIME_OFFSET)).andStubReturn(targetOffset);
		expectLastCall();

		replay(sourceWI);

		WorkInstruction targetWI = createMockWi(2L, 9L);
		expect(targetWI.getFieldValue(MovesField.WI_SEQUENCE)).andStubReturn(1L);
		expect(targetWI.getFieldValue(MovesField.WI_PUSHRATE_TIME_OFFSET)).andStubReturn(sourchOffset);
		expectLastCall();

		replay(targetWI);

		// The expected change count follows the script's own field list; any field it swaps beyond
		// those recorded in createMockWi would be rejected by the default mock.
		MetafieldIdList metafieldIdList = (MetafieldIdList)groovyHelper.invokeMethod("getWiSwapMetafieldList", new Object[]{});

		// The two-argument call gives no field list, and its change counts are compared with the
		// list getWiSwapMetafieldList returns.
		Tuple<FieldChanges, FieldChanges> result =
				(Tuple<FieldChanges, FieldChanges>)groovyHelper.invokeMethod("swapWiSwapFields", new Object[]{sourceWI, targetWI});

		assertTrue(result.getFirst().getFieldChangeCount() == metafieldIdList.getSize());
		assertTrue(result.getSecond().getFieldChangeCount() == metafieldIdList.getSize());

		assertEquals(sourchOffset, result.getFirst().getFieldChange(MovesField.WI_PUSHRATE_TIME_OFFSET).getNewValue());
		assertEquals(targetOffset, result.getFirst().getFieldChange(MovesField.WI_PUSHRATE_TIME_OFFSET).getPriorValue());

		assertEquals(targetOffset, result.getSecond().getFieldChange(MovesField.WI_PUSHRATE_TIME_OFFSET).getNewValue());
		assertEquals(sourchOffset, result.getSecond().getFieldChange(MovesField.WI_PUSHRATE_TIME_OFFSET).getPriorValue());

		verify(sourceWI);
		verify(targetWI);
	}

	// Records, in record state, the setters the swap must call: sequence and push-rate offset with
	// the given values and every other field here set to null, each with a null getter stub. The
	// caller adds its sequence and offset getters and replays.
	private WorkInstruction createMockWi(final Long inWiSeq, final Long inWiPushRateOffSet) {

		WorkInstruction workInstruction = createMock(WorkInstruction.class);
		workInstruction.setFieldValue(MovesField.WI_SEQUENCE, inWiSeq);
		workInstruction.setFieldValue(MovesField.WI_PUSHRATE_TIME_OFFSET, inWiPushRateOffSet);

		setFieldAndExpect(workInstruction, MovesField.WI_ESTIMATED_MOVE_TIME);
		setFieldAndExpect(workInstruction, MovesField.WI_TWIN_WITH);
		setFieldAndExpect(workInstruction, MovesField.WI_TWIN_INTENDED_FETCH);
		setFieldAndExpect(workInstruction, MovesField.WI_TWIN_INTENDED_CARRY);
		setFieldAndExpect(workInstruction, MovesField.WI_TWIN_INTENDED_PUT);
		setFieldAndExpect(workInstruction, MovesField.WI_IS_DEFINITE_MOVE);
		setFieldAndExpect(workInstruction, MovesField.WI_IS_EXECUTABLE);
		setFieldAndExpect(workInstruction, MovesField.WI_MOVE_KIND);
		setFieldAndExpect(workInstruction, MovesField.WI_IS_TANDEM_WITH_NEXT);
		setFieldAndExpect(workInstruction, MovesField.WI_IS_TANDEM_WITH_PREVIOUS);
		setFieldAndExpect(workInstruction, MovesField.WI_EMT_TIME_HORIZON_MIN);
		setFieldAndExpect(workInstruction, MovesField.WI_IS_BIM_SWAPPABLE);
		setFieldAndExpect(workInstruction, MovesField.WI_CARRIER_LOC_TYPE);
		setFieldAndExpect(workInstruction, MovesField.WI_CARRIER_LOC_ID);
		setFieldAndExpect(workInstruction, MovesField.WI_WORK_QUEUE);
		setFieldAndExpect(workInstruction, MovesField.WI_POSITION);
		setFieldAndExpect(workInstruction, MovesField.WI_IS_STRICT_LOAD);
		setFieldAndExpect(workInstruction, MovesField.WI_DOOR_DIRECTION);
		setFieldAndExpect(workInstruction, MovesField.MVHS_TWIN_FETCH);
		setFieldAndExpect(workInstruction, MovesField.MVHS_TWIN_CARRY);
		setFieldAndExpect(workInstruction, MovesField.MVHS_TWIN_PUT);
		setFieldAndExpect(workInstruction, MovesField.WI_ACTUAL_VESSEL_TWIN_WI_PKEY);

		return workInstruction;
	}

	// Records one setFieldValue(field, null) and stubs the getter to null, so the swap sees null
	// on both sides yet must still write the field once.
	private void setFieldAndExpect(WorkInstruction workInstruction, final MetafieldId inMetafieldId) {
		workInstruction.setFieldValue(inMetafieldId, null);
		expect(workInstruction.getFieldValue(inMetafieldId)).andStubReturn(null);
	}

	// Same as the six-argument form with an empty queue map, so every numbered twin WI lands on
	// work queue 1.
	private IBlockImpactMinimizerSolveStrategy prepareBIMSolveStrategyForWiAndUnitParametersTest(
		  Map<String, List<Integer>> inExpectedBlocksToWis, Map<String, List<Integer>> inExpectedBlockUnits,
		  MetafieldId inWiMetafield, MetafieldId inUnitMetafield, boolean inConsiderEmptyPool) throws BizViolation {
		return prepareBIMSolveStrategyForWiAndUnitParametersTest(inExpectedBlocksToWis, inExpectedBlockUnits,
				inWiMetafield, inUnitMetafield,
		inConsiderEmptyPool, new HashMap<>());

	}
	

	// Builds the data provider for field-driven scenarios in order: WI map, empty container map,
	// problem solver, CHE zone finder, fake data accessor, config settings, then the problem
	// solver again. Static test and default values are read during the map builds, so they must be
	// stored before calling; _dataProvider is left pointing at the result.
	private IBlockImpactMinimizerSolveStrategy prepareBIMSolveStrategyForWiAndUnitParametersTest(
			Map<String, List<Integer>> inExpectedBlocksToWis, Map<String, List<Integer>> inExpectedBlockUnits,
			MetafieldId inWiMetafield, MetafieldId inUnitMetafield,
			boolean inConsiderEmptyPool, Map<Long, Long> inAlterWqMap) throws BizViolation {

		IBlockImpactMinimizerDataProvider dataProvider = BlockImpactMinimizerTestUtils.createTestDataProvider();
		assertNull(dataProvider.getFullBlockImpactMap());

		GroovyObject groovyDataProvider = (GroovyObject)dataProvider;

		//set test block impact map
		final int[] sequenceCounter = new int[1];
		// A one-element array gives the anonymous class a mutable sequence counter starting at 1,
		// shared by every WI of this build.
		sequenceCounter[0] = 1;

		BiConsumer<ValueObject, Long> addWIVaoDetails = new BiConsumer<ValueObject, Long>() {
			@Override
			public void accept(ValueObject inValueObject, Long inGKey) {

				inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID, inGKey);

				inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_GKEY, inGKey);
				inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
				inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM76);
				inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM40);
				inValueObject.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
				inValueObject.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
				inValueObject.setFieldValue(MovesField.WI_IS_BIM_SWAPPABLE, Boolean.TRUE);
				inValueObject.setFieldValue(MovesField.WI_SUSPEND_STATE, WiSuspendStateEnum.NONE);
				inValueObject.setFieldValue(MovesField.WI_EC_STATE_DISPATCH, Boolean.FALSE);
				inValueObject.setFieldValue(MovesCompoundField.WI_POS_LOC_TYPE, LocTypeEnum.VESSEL);
				inValueObject.setFieldValue(MovesField.WI_GKEY, inGKey);
				// Every WI first gets the current damage test value; when damage severity is the
				// field under test, the builder then replaces it by parity.
				inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, getWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY));

				// Twin scenarios only: each WI gets the current twin value without advancing
				// alternation, a sequence number and a work queue. The queue is 2 when any key of
				// inAlterWqMap equals the sequence about to be assigned, else 1; the Long key is
				// unboxed for the comparison. Example: keys 22 and 24 put the 22nd and 24th WI
				// built on queue 2.
				if (inWiMetafield == MovesField.WI_TWIN_WITH) {
					inValueObject.setFieldValue(MovesField.WI_TWIN_WITH, getWIMetaFieldTestValue(MovesField.WI_TWIN_WITH));
					long wqKey = 1;

					for (Entry<Long, Long> mapEntry : inAlterWqMap.entrySet()) {
						if (mapEntry.getKey() == sequenceCounter[0]) {
							wqKey = 2;
						}
					}
					// Post-increment: this WI takes the current number and the next WI gets one
					// more.
					inValueObject.setFieldValue(MovesField.WI_SEQUENCE, sequenceCounter[0]++);
					inValueObject.setFieldValue(MovesField.WI_WORK_QUEUE, wqKey);
				}

				// Fields are matched by reference against the constants the tests pass; these
				// blocks only seed the value, which the builder then sets again by parity.
				if (inWiMetafield == MovesField.WI_IS_TANDEM_WITH_NEXT) {
					inValueObject.setFieldValue(MovesField.WI_IS_TANDEM_WITH_NEXT, getWIMetaFieldTestValue(MovesField.WI_IS_TANDEM_WITH_NEXT));
				}

				if (inWiMetafield == MovesField.WI_IS_TANDEM_WITH_PREVIOUS) {
					inValueObject.setFieldValue(MovesField.WI_IS_TANDEM_WITH_PREVIOUS, getWIMetaFieldTestValue(MovesField.WI_IS_TANDEM_WITH_PREVIOUS));
				}

				if (inWiMetafield == MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH) {
					inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH,
														getWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH));
				}

				if (inWiMetafield == MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT) {
					inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT,
														getWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT));
				}

			}
		};

		Map<ValueHolder, List<Map<Serializable, ValueHolder>>> bim =
				buildDataProviderTestBlockInputMapWithUnitAttributes(inExpectedBlocksToWis, addWIVaoDetails,
						true, inWiMetafield,  inUnitMetafield);

		groovyDataProvider.invokeMethod("setBlockImpactMap", bim);

		//set test empty container map
		BiConsumer<ValueObject, Long> addUnitVaoDetails = new BiConsumer<ValueObject, Long>() {
			@Override
			public void accept(ValueObject inValueObject, Long inGKey) {

				// Units get MTY, NOM76 height, NOM40 length and EXPORT category, the same freight
				// kind and size the WIs carry, plus the current damage test value.
				inValueObject.setFieldValue(UnitField.UFV_UNIT_GKEY, inGKey);
				inValueObject.setFieldValue(UnitField.UFV_UNIT_ID, inGKey);
				inValueObject.setFieldValue(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.MTY);
				inValueObject.setFieldValue(UnitField.UFV_EQTYPE_HEIGHT, EquipNominalHeightEnum.NOM76);
				inValueObject.setFieldValue(UnitField.UFV_EQTYPE_LENGTH, EquipNominalLengthEnum.NOM40);
				inValueObject.setFieldValue(UnitField.WI_UFV_GKEY, inGKey);
				inValueObject.setFieldValue(InvField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
				inValueObject.setFieldValue(UnitField.UFV_DAMAGE_SEVERITY, getUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY));
			}
		};

		// Units go through the same builder with inSetWI false, so the unit field is set by parity
		// and gkeys start from a new random value.
		Map<ValueHolder, List<Map<Serializable, ValueHolder>>> ecm =
				buildDataProviderTestBlockInputMapWithUnitAttributes(inExpectedBlockUnits, addUnitVaoDetails,
						false,inWiMetafield,  inUnitMetafield);
		groovyDataProvider.invokeMethod("setEmptyContainerMap", ecm);

		Map<ValueHolder, List<Map<Serializable, ValueHolder>>> fullBlockImpactMap = dataProvider.getFullBlockImpactMap();
		assertNotNull(fullBlockImpactMap);

		//set a mock problem solver for the test data provider
		dataProvider.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

		// Active CHE zones carry block selectors for every block name the scenarios use, A00
		// included.
		Function<Void, List<ValueHolder>> activeCheZoneFinderFunction = inVoid -> {
			String[] testBlockNames = new String[]{"B01", "B02", "B03", "A00", "A01", "A02", "A03", "A04"};

			List<ValueHolder> vhList = new ArrayList<>();
			for (String blockName : testBlockNames) {
				ValueObject vao = new ValueObject("CheZone");
				vao.setFieldValue(ArgoField.CHEZONE_SEL_BLOCK, blockName);
				vhList.add(vao);
			}

			return vhList;
		};

		groovyDataProvider.invokeMethod("setActiveCheZoneFinderFunction", activeCheZoneFinderFunction);

		//supply a data accessor
		Function<Void, IBlockImpactMinimizerDataAccessor> dataAccessorFunction = new Function<Void, IBlockImpactMinimizerDataAccessor>() {
			@Override
			public IBlockImpactMinimizerDataAccessor apply(Void aVoid) {
				//return a fake data accessor
				return new FakeBlockImpactMinimizerDataAccessor();
			}
		};
		groovyDataProvider.invokeMethod("setDataAccessorFunction", dataAccessorFunction);

		IBlockImpactMinimizerConfigProvider configProvider =
				(IBlockImpactMinimizerConfigProvider)
						groovyDataProvider.invokeMethod("getConfigProvider", null);
		// The empty pool flag is applied on every preparation; the stored settings below only when
		// non-null.
		configProvider.setUseEmptyPoolContainers(inConsiderEmptyPool);

		// These casts expect the stored types: an EqDamageSeverityEnum for the severity and
		// Booleans for the three switches.
		Object maxDamageSeveritySetting = getConfigProviderValue("_maxDamageSeveritySetting");
		if (maxDamageSeveritySetting != null)
			configProvider.setMaxDamageSeveritySetting((EqDamageSeverityEnum)maxDamageSeveritySetting);

		Object swapDamagedContainers = getConfigProviderValue("_swapDamagedContainers");
		if (swapDamagedContainers != null)
			configProvider.setSwapDamagedContainers((Boolean)swapDamagedContainers);

		Object swapTandems = getConfigProviderValue("_swapTandems");
		if (swapTandems != null)
			configProvider.setTandemSwappableSetting((Boolean)swapTandems);

		Object swapTwins = getConfigProviderValue("_swapTwins");
		if (swapTwins != null)
			configProvider.setTwinSwappableSetting((Boolean)swapTwins);

		//re-assign problem solver for the data provider
		((AbstractDataProvider)dataProvider).setProblemSolver(
				BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

		// Kept for tests that need the provider's map after preparing.
		_dataProvider = dataProvider;

		return getTestSolveStrategy(dataProvider);
	}

	// Reorders a map's entries into a LinkedHashMap: odd positions first, then even. Example: e0
	// to e4 come out as e1, e3, e0, e2, e4. Positions follow the source map's iteration order; an
	// empty map gives an empty map.
	private static Map shuffleMap(Map inSourceMap) {
		Map resultMap = new LinkedHashMap();

		Set<Entry> entries = inSourceMap.entrySet();
		List<Entry> listEntriesTemp = new ArrayList<>();
		listEntriesTemp.addAll(entries);
		List<Entry> listEntries = new ArrayList<>();
		//add all odd index entries
		for (int i = 1; i < listEntriesTemp.size(); i+=2) {
			listEntries.add(listEntriesTemp.get(i));
		}
		//add all even index entries
		for (int i = 0; i < listEntriesTemp.size(); i+=2) {
			listEntries.add(listEntriesTemp.get(i));
		}

		for (Entry entry : listEntries) {
			resultMap.put(entry.getKey(), entry.getValue());
		}

		return resultMap;
	}

	// For each match, keyed by the impacted WI, copies that WI from the saved impacted map and
	// every candidate WI into the target map; a key absent from the impacted map is stored with a
	// null value.
	private static void prepareMatchesMaps(Map<Serializable, WiSwapCandidates> inMatches,
										   Map<Serializable, ValueHolder> inImpactedWiMap,
										   Map<Serializable, ValueHolder> inMatchedImpactedWiMap,
										   Map<Serializable, ValueHolder> inMatchedTargetWiMap) {

		for (Entry<Serializable, WiSwapCandidates> mapEntry : inMatches.entrySet()) {
			Serializable wiKey = mapEntry.getKey();

			inMatchedImpactedWiMap.put(wiKey, inImpactedWiMap.get(wiKey));

			WiSwapCandidates wiSwapCandidates = mapEntry.getValue();
			Map<Serializable, ValueHolder> scMap = wiSwapCandidates.getCandidates();
			for (Entry<Serializable, ValueHolder> scEntry : scMap.entrySet()) {
				Serializable wiSwapKey = scEntry.getKey();
				ValueHolder wiVh = scEntry.getValue();
				inMatchedTargetWiMap.put(wiSwapKey, wiVh);
			}
		}
	}


	// Takes the first block other than inBadBlockName in map order and walks its periods in order;
	// in the first period holding a ValueObject WI with the given twin flag, the one with the
	// lowest sequence gets the new value. Sequences must be set, as the twin prepare path does,
	// and below 9999.
	private static void modifyOneTargtetWi(Map<ValueHolder, List<Map<Serializable, ValueHolder>>> inBlockImpactMap,
										   String inBadBlockName,
										   int inPeriodNumber, TwinWithEnum inTwinWithFlag,
										   MetafieldId inMetafieldToModify,
										   Object inNewValue) {

		int countTargetBlocks = 0;
		for (Entry<ValueHolder, List<Map<Serializable, ValueHolder>>> mapEntryExt : inBlockImpactMap.entrySet()) {
			ValueHolder vhExt = mapEntryExt.getKey();
			String blockName = (String)vhExt.getFieldValue(BinField.ABN_NAME);
			if (inBadBlockName.equals(blockName))
				continue;
			// Counts non-bad blocks so only the first is modified and later ones are skipped.
			if (++countTargetBlocks != 1)
				continue;
			List<Map<Serializable, ValueHolder>> periodList = mapEntryExt.getValue();

			ValueObject detectedWi = null;
			for (Map<Serializable, ValueHolder> period : periodList) {
				int minSeq = 9999;
				for (Entry<Serializable, ValueHolder> mapEntryPeriod : period.entrySet()) {
					Serializable wiKey = mapEntryPeriod.getKey();
					ValueHolder wiVh = mapEntryPeriod.getValue();
					if (!(wiVh instanceof ValueObject))
						continue;
					if (inTwinWithFlag.equals(wiVh.getFieldValue(MovesField.WI_TWIN_WITH))) {
						Number seq = (Number)wiVh.getFieldValue(MovesField.WI_SEQUENCE);
						if (seq.intValue() < minSeq) {
							minSeq = seq.intValue();
							detectedWi = (ValueObject)wiVh;
						}
					}
				}
				if (detectedWi != null) {
					LOGGER.debug("For WI gkey " + detectedWi.getFieldValue(MovesField.WI_GKEY) +
							" " + inMetafieldToModify + " is set to " + inNewValue);
					detectedWi.setFieldValue(inMetafieldToModify, inNewValue);
					break;
				}
			}
			if (detectedWi != null) break;
		}
	}
	
	// Each block must have exactly four periods; only A00's WIs are collected, but every WI is
	// logged.
	private static void saveImpactedWiKeysAndLog(Map<ValueHolder, List<Map<Serializable, ValueHolder>>> inBlockImpactMap,
												 Map<Serializable, ValueHolder> inOutImpactedWiMap) {
		for (Entry<ValueHolder, List<Map<Serializable, ValueHolder>>> mapEntryExt : inBlockImpactMap.entrySet()) {
			ValueHolder vhExt = mapEntryExt.getKey();
			String blockName = (String)vhExt.getFieldValue(BinField.ABN_NAME);
			List<Map<Serializable, ValueHolder>> periodList = mapEntryExt.getValue();
			assertEquals(4, periodList.size());
			int i = 0;
			for (Map<Serializable, ValueHolder> period : periodList) {
				for (Entry<Serializable, ValueHolder> mapEntryPeriod : period.entrySet()) {
					Serializable wiKey = mapEntryPeriod.getKey();
					ValueHolder wiVh = mapEntryPeriod.getValue();
					
					if ("A00".equals(blockName))
						inOutImpactedWiMap.put(wiKey, wiVh);
					
					LOGGER.debug(blockName + " period " + i +
							" WI key " + wiKey +
							" WQ " +
							wiVh.getFieldValue(MovesField.WI_WORK_QUEUE) +
							" sequence " +
							wiVh.getFieldValue(MovesField.WI_SEQUENCE) +
							" twin with " +
							wiVh.getFieldValue(MovesField.WI_TWIN_WITH));
				}
				
				++i;
			}
		}
	}

	// Logs one debug line per candidate WI with block, period, key, work queue, sequence and twin
	// flag.
	private static void logCandidateProperties(WiSwapCandidates inWiSwapCandidates) {
		Map<Serializable, ValueHolder> swapCandidate = inWiSwapCandidates.getCandidates();
		for (Entry<Serializable, ValueHolder> scEntry : swapCandidate.entrySet()) {
			Serializable wiSwapKey = scEntry.getKey();
			ValueHolder wiVh = scEntry.getValue();
			LOGGER.debug(inWiSwapCandidates.getBlockName() + " period " + inWiSwapCandidates.getTimePeriod() +
					" WI key " + wiSwapKey +
					" WQ " +
					wiVh.getFieldValue(MovesField.WI_WORK_QUEUE) +
					" sequence " +
					wiVh.getFieldValue(MovesField.WI_SEQUENCE) +
					" twin with " +
					wiVh.getFieldValue(MovesField.WI_TWIN_WITH));
		}
	}
	
	// Logs the first block result's preliminary candidates, the single chosen candidate or "null",
	// and each match with the WI it moves.
	private static void logTwinBimResults(IBlockImpactMinimizerCompletionEvent inBimResult) {
		List<WiSwapCandidates> prelimCandidates =
				((BlockImpactMinimizerBlockResult)(inBimResult.getBlockResults().get(0))).getPrelimSwapCandidates();
		WiSwapCandidates singleChosenCandidate =
				((BlockImpactMinimizerBlockResult)(inBimResult.getBlockResults().get(0))).getSingleChosenCandidate();
		Map<Serializable,WiSwapCandidates> matches =
				((BlockImpactMinimizerBlockResult)(inBimResult.getBlockResults().get(0))).getCandidstesFilteredByMatches();

		LOGGER.debug("PrelimCandidates");
		for (WiSwapCandidates wiSc : prelimCandidates) {
			logCandidateProperties(wiSc);
		}

		LOGGER.debug("singleChosenCandidate");
		if (singleChosenCandidate != null) {
			logCandidateProperties(singleChosenCandidate);
		} else
			LOGGER.debug("null");

		LOGGER.debug("Matches");
		for (Entry<Serializable, WiSwapCandidates> mapEntry : matches.entrySet()) {
			Serializable wiKey = mapEntry.getKey();
			WiSwapCandidates wiSwapCandidates = mapEntry.getValue();
			LOGGER.debug("WI to defer " + wiKey);
			logCandidateProperties(wiSwapCandidates);
		}
	}

	// Builds one CHE zone ValueObject per block name, the name stored as selector; this list
	// covers B01 to B03 and A01 to A04.
	private static List createChezoneListForTestDataProvider(Void inVoid) {
		String[] testBlockNames = new String[]{"B01", "B02", "B03", "A01", "A02", "A03", "A04"};

		List<ValueHolder> vhList = new ArrayList<>();
		for (String blockName : testBlockNames) {
			ValueObject vao = new ValueObject("CheZone");
			vao.setFieldValue(ArgoField.CHEZONE_SEL_BLOCK, blockName);
			vhList.add(vao);
		}

		return vhList;
	}

	// Same as createChezoneListForTestDataProvider without A04.
	private static List createChezoneListForSparcsStop(Void inVoid) {
		String[] testBlockNames = new String[]{"B01", "B02", "B03", "A01", "A02", "A03"};

		List<ValueHolder> vhList = new ArrayList<>();
		for (String blockName : testBlockNames) {
			ValueObject vao = new ValueObject("CheZone");
			vao.setFieldValue(ArgoField.CHEZONE_SEL_BLOCK, blockName);
			vhList.add(vao);
		}

		return vhList;
	}
}
