package com.talbero.yard.business.adjustment;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.TwinWithEnum;

import groovy.lang.GroovyObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Raw HashMap constructions are assigned to generic maps throughout, which is why unchecked
 * warnings are suppressed.
 */
@SuppressWarnings("unchecked")
public class BlockImpactMinimizerSolveStrategySaTestSuite extends TestCase {
    private boolean _forceShuffleEntriesInsidePeriod = false;
    /**
     * Filled in as a side effect of preparing the solve strategy. The tests read the full block
     * impact map from it after preparation, so preparation must come first.
     */
    private IBlockImpactMinimizerDataProvider _dataProvider;
    private static Logger LOGGER = Logger.getLogger(BlockImpactMinimizerSolveStrategySaTestSuite.class);

    @SuppressWarnings("unchecked")
    public void testEmptyPoolTwinWithSwapTwinON() throws BizViolation
    {
        // Work instruction counts per block for each of the four periods. In every scenario A01
        // has more than A02 in all but the third period.
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap();
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
        expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
        Map<String, List<Integer>> expectedBlockUnits = new HashMap();
        expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4)); // Not sure if there need for units in this test
        // Settings changed before preparation are undone at the end of the test, so later tests
        // start from swapTwins off and no twin metadata. The undo steps are skipped if an assert
        // fails first.
        setConfigProviderValue("_swapTwins", true);
        // Two twin values are given here, PREV and NEXT; all other work instructions take the
        // default NONE.
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, TwinWithEnum.PREV, TwinWithEnum.NEXT);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NONE);
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_WITH, null, true);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
        Assert.assertEquals("A01", result.getWorstBlock());
        // Only the first block result is inspected; the asserts assume it belongs to the worst
        // block.
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult)result.getBlockResults().get(0)).getPrelimSwapCandidates();
        // With twin swapping on and an empty pool, two preliminary candidates are expected.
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
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NEXT);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NONE);
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_WITH, null, false);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
        Assert.assertEquals("A01", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult)result.getBlockResults().get(0)).getPrelimSwapCandidates();
        // With twin metadata present but swapTwins left off and a non-empty pool, no candidates
        // are expected.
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
        setConfigProviderValue("_swapTwins", true);
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_INTENDED_CARRY, null, true);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
        Assert.assertEquals("A01", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult)result.getBlockResults().get(0)).getPrelimSwapCandidates();
        // An empty pool with swapTwins on gives three candidates for twin intended to carry,
        // unlike two for twin-with.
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
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_INTENDED_PUT, null, true);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
        Assert.assertEquals("A01", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult)result.getBlockResults().get(0)).getPrelimSwapCandidates();
        // Twin intended to put gives three candidates even without setting swapTwins.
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
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_INTENDED_CARRY, null, false);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
        Assert.assertEquals("A01", result.getWorstBlock());
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult)result.getBlockResults().get(0)).getPrelimSwapCandidates();
        Assert.assertEquals(0, prelimCandidates.size());
    }

    public void nontestNonEmptyPoolTwinsAllowedSameWQ() throws BizViolation
    {
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap();
        // A00 holds 9 in the first period while A02 holds 0, which makes A00 the worst block.
        expectedBlocksToWis.put("A00", Arrays.asList( 9,3,4,2));
        expectedBlocksToWis.put("A02", Arrays.asList( 0,1,8,2));
        Map<String, List<Integer>> expectedBlockUnits = new HashMap();
        expectedBlockUnits.put("A02", Arrays.asList(0, 0, 0, 0)); // Not sure if there need for units in this test
        setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, TwinWithEnum.PREV, TwinWithEnum.NEXT);
        setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NONE);
        setConfigProviderValue("_swapTwins", true);
        IBlockImpactMinimizerSolveStrategy solveStrategy = prepareBIMSolveStrategyForWiAndUnitParametersTest(
            expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_WITH, null, false);

        Map<ValueHolder,List<Map<Serializable,ValueHolder>>> blockImpactMap = _dataProvider.getFullBlockImpactMap();
        Map<Serializable, ValueHolder> impactedWiMap = new HashMap();
        LOGGER.setLevel(Level.DEBUG);
        Map<String, Integer> impactDetailMap = new HashMap<String, Integer>();
        // Impacted work instruction keys are captured before solving, so matches can later be
        // mapped back onto the impacted side.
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
        // Splits the matches into impacted-side and target-side maps so that twin companions can
        // be checked on each side separately.
        prepareMatchesMaps(matches, impactedWiMap, matchedImpactedWiMap, matchedTargetWiMap);
        final int expectedPrelimCandidateSize = 2;
        // Four swapped work instructions means two complete twin pairs moved from period 2 into
        // A02.
        final int expectedNumWisSwapped = 4;
        final int expectedTimePeriodsWisSwappedFrom = 2;
        Assert.assertEquals("A02", singleChosenCandidate.getBlockName());
        Assert.assertEquals(expectedPrelimCandidateSize, prelimCandidates.size());
        Assert.assertEquals(expectedNumWisSwapped, singleChosenCandidate.getCandidates().keySet().size());
        Assert.assertEquals(expectedTimePeriodsWisSwappedFrom, singleChosenCandidate.getTimePeriod());
        Assert.assertEquals(expectedNumWisSwapped, matches.keySet().size());
        Map<String,Integer> targetBlockToCandidates = getTargetBlockToCandidateCounts(matches);
        // Every matched work instruction must go to A02, the only other block.
        Assert.assertEquals(new Integer(expectedNumWisSwapped), targetBlockToCandidates.get("A02"));
        // Each swapped twin must have its companion in the same side's map, so no pair is split by
        // the swap.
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
        // Gives the four listed work instruction keys a different work queue value of 2, so twins
        // are split across work queues.
        Map<Long, Long> wqAlterMap = new HashMap<>();
        wqAlterMap.put(22L,2L);
        wqAlterMap.put(24L,2L);

        wqAlterMap.put(26L,2L);
        wqAlterMap.put(28L,2L);
        setConfigProviderValue("_swapTwins", true);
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
        // With differing work queues only one candidate with two work instructions, a single pair,
        // is expected, compared with four when the work queues are the same.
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
        // Keeps the caller's shuffle setting so that forcing shuffling inside a period stays
        // limited to this scenario.
        boolean wasShufflingEntries = _forceShuffleEntriesInsidePeriod;
         _forceShuffleEntriesInsidePeriod = true;
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap();
        expectedBlocksToWis.put("A00", Arrays.asList( 9,3,4,2));
        // A02 has 8 in the second period and 0 elsewhere, which limits how many swaps fit under
        // the threshold.
        expectedBlocksToWis.put("A02", Arrays.asList( 0,8,0,0));
        Map<String, List<Integer>> expectedBlockUnits = new HashMap();
        expectedBlockUnits.put("A02", Arrays.asList(0, 0, 0, 0)); // Not sure if there need for units in this test
        // Runs the same scenario with block impact thresholds 1 through 5. The metadata, the
        // swapTwins flag and the solver are set up again on every pass so that no pass depends on
        // the one before.
        for (long i = 1L; i <= 5L; i+=1) {
            // The order here is NEXT then PREV, the reverse of the other twin scenarios.
            setWIMetaFieldTestValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NEXT, TwinWithEnum.PREV);
            setWIMetaFieldDefaultValue(MovesField.WI_TWIN_WITH, TwinWithEnum.NONE);
            setConfigProviderValue("_swapTwins", true);
            IBlockImpactMinimizerSolveStrategy solveStrategy = prepareBIMSolveStrategyForWiAndUnitParametersTest(
                    expectedBlocksToWis, expectedBlockUnits, MovesField.WI_TWIN_WITH, null, false);
            // The config provider is reached through a Groovy dynamic call on the data provider,
            // so the data provider must be a GroovyObject that answers getConfigProvider.
            GroovyObject groovyDataProvider = (GroovyObject) _dataProvider;
            IBlockImpactMinimizerConfigProvider configProvider = (IBlockImpactMinimizerConfigProvider)
                    groovyDataProvider.invokeMethod("getConfigProvider", null);
            // The A00 threshold is read before the loop value replaces it, so it can be put back
            // after solving.
            long oldTHreshold = configProvider.getBlockImpactThreshold("A00");
            configProvider.setBlockImpactThreshold(i);
            Map<ValueHolder,List<Map<Serializable,ValueHolder>>> blockImpactMap = _dataProvider.getFullBlockImpactMap();

            Map<Serializable, ValueHolder> impactedWiMap = new HashMap();
            LOGGER.setLevel(Level.DEBUG);
            Map<String, Integer> impactDetailMap = new HashMap<>();
            saveImpactedWiKeysAndLog(blockImpactMap, impactedWiMap);
            IBlockImpactMinimizerCompletionEvent result = solveStrategy.executeStrategy();
            // Restores the shuffle flag and the A00 threshold right after solving and before the
            // asserts. A failing assert therefore cannot leave the changed threshold or flag
            // behind for later code.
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
            // Integer division rounds the threshold down to an even count, so i = 1 gives 0, 2 and
            // 3 give 2, and 4 and 5 give 4; each twin pair is swapped whole or not at all.
            long expectedNumWisSwapped = 2 * (i / 2); // expect next lowest even number below most recently satisfied number of swaps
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
}
