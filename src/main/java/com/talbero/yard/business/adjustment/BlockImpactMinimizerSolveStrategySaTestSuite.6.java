package com.talbero.yard.business.adjustment;

import com.google.common.base.Function;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.yard.data.access.IBlockImpactMinimizerDataAccessor;

import groovy.lang.GroovyObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * JUnit 3 runs only public methods whose names start with "test", so the method named with the
 * "nontest" prefix below is never run.
 */
public class BlockImpactMinimizerSolveStrategySaTestSuite extends TestCase {

    /**
     * The test and default values, the alternation counter and the config settings are static, so
     * they are shared by every test in this class. A test that changes them must restore them, or
     * later tests start from its values.
     */
    private static ValueObject voTestWIValues = new ValueObject("testWIValues");
    private static ValueObject voDefaultWIValues = new ValueObject("defaultWIValues");
    private static Map<String, Object> configProviderSetting = new HashMap<String, Object>();
    /**
     * This counter drives the alternation in getWIMetaFieldTestValue. It is never reset, so the
     * parity a test sees depends on how many calls came before it.
     */
    private static int voTestValuesCounter = 0;

    private static String TEST_ALT_VALUE = "AltValue";

    /**
     * JUnit 3 creates a new instance for each test method, so each test gets its own config
     * provider. The static maps above are still shared.
     */
    private final IBlockImpactMinimizerConfigProvider _testConfigProvider = BlockImpactMinimizerTestUtils.createTestConfigProvider();
    private IBlockImpactMinimizerDataProvider _dataProvider;

    private static Logger LOGGER = Logger.getLogger(BlockImpactMinimizerSolveStrategySaTestSuite.class);



    /**
     * Swaps twin WIs and verifies that every matched impacted and target WI still has its twin companion,
     * so no twin pair is broken by the swap.
     */
    public void nontestNonEmptyPoolTwinsAvoidBreakingPairsWithDifferentContainerAttribute() throws BizViolation {

        // create the test map of expected blocks and wis
        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<String, List<Integer>>();
        // The four numbers are WI counts for each period. A00 has the most, which makes it the
        // worst block.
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

        // The logging level is raised so that the twin result logging below prints its detail. It
        // is not set back afterwards.
        LOGGER.setLevel(Level.DEBUG);

        // now modify one target WI of the worst block
        Map<ValueHolder, List<Map<Serializable, ValueHolder>>> blockImpactMap = _dataProvider.getFullBlockImpactMap();
        // One target WI in A00 is given twin value PREV and a different nominal height, so the two
        // members of a twin pair differ in a container attribute.
        modifyOneTargtetWi(blockImpactMap, "A00", 3, TwinWithEnum.PREV, MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM96);

        // we want to keep track also of array of wis impacted (so we can compare target wis to ones in candidates)
        Map<Serializable, ValueHolder> impactedWiMap = new HashMap<Serializable, ValueHolder>();
        Map<Serializable, ValueHolder> targetWiMap = new HashMap<Serializable, ValueHolder>();
        // Impacted WI keys are recorded before the strategy runs, so matched candidates can be
        // compared with the original impacted WIs.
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
        // Exactly two swap WIs are expected, which is one twin pair. A single match would leave a
        // twin without its companion.
        assertEquals(2, matches.keySet().size()); // assert quantity of swap wis

        // Every matched WI must have its twin companion in the same matched map. A swap that took
        // only one half of a pair fails here.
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
        // The counts 5+4+4+4 = 17 are the highest total, which makes A01 the worst block.
        expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));    // worst block
        expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
        expectedBlocksToWis.put("A03", Arrays.asList(0, 0, 0, 0));

        // create the test map for units
        Map<String, List<Integer>> expectedBlockUnits = new HashMap<String, List<Integer>>();
        // A03 has units but no WIs, so it can only act as a swap target through its units.
        expectedBlockUnits.put("A03", Arrays.asList(1, 2, 3, 4));   // this block has no wis but has units

        // create the solve strategy with all WI and unit parameters
        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis, expectedBlockUnits,
                MovesCompoundField.WI_UYV_UFV_UNIT_STOPPED_VESSEL, UnitField.UFV_UNIT_STOPPED_VESSEL, true);

        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        // verify the worst block
        assertEquals("A01", result.getWorstBlock());

        // Here the worst block's result is read at index 1, while other tests read index 0. The
        // index follows the order of block results for each data set.
        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1)).getPrelimSwapCandidates();
        assertEquals(3, prelimCandidates.size());

        // The chosen candidate must come from A03, which is the block that has units but no WIs.
        WiSwapCandidates chosenCandidate = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(1)).getSingleChosenCandidate();
        assertEquals("A03", chosenCandidate.getBlockName());
    }

    private static Object getWIMetaFieldTestValue(@NotNull MetafieldId inWIMetafield) {
        return getWIMetaFieldTestValue(inWIMetafield, false);
    }

    private static Object getWIMetaFieldTestValue(@NotNull MetafieldId inWIMetafield, boolean inIncrementCounter) {

        // Alternation applies only to WI_TWIN_WITH, and only while an alternate value has been
        // stored under TEST_ALT_VALUE. Every other field returns its single stored value.
        if (inWIMetafield.equals(MovesField.WI_TWIN_WITH)
                && voTestWIValues.getFieldValue(TEST_ALT_VALUE) != null) {
            // An even counter returns the primary value and an odd counter returns the alternate.
            // For example, with NEXT/PREV, counter 0 gives NEXT, 1 gives PREV and 2 gives NEXT.
            Object retVal = voTestValuesCounter % 2 == 0 ? voTestWIValues.getFieldValue(inWIMetafield) :
                    voTestWIValues.getFieldValue(TEST_ALT_VALUE);

            // The counter advances only when the caller asks, so a lookup that only reads does not
            // shift the alternation.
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

    private static Object getConfigProviderValue(@NotNull String inSettingName) {
        return configProviderSetting.get(inSettingName);
    }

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
        // Both the test value and the default are NONE, so no WI or unit is damaged whichever
        // value is used.
        setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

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
        // The limit is MAJOR and the test units are MAJOR, so the damaged units are within the
        // allowed severity.
        setConfigProviderValue("_maxDamageSeveritySetting", EqDamageSeverityEnum.MAJOR);
        setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.MAJOR);
        setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.MAJOR);
        setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

        IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis, expectedBlockUnits,
                MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, UnitField.UFV_DAMAGE_SEVERITY, true);

        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        // verify the worst block
        assertEquals("A01", result.getWorstBlock());

        List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();
        assertEquals(3, prelimCandidates.size());

        // reset everything back
        setConfigProviderValue("_swapDamagedContainers", false);
        // This restores MINOR rather than NONE, so later tests run with a MINOR limit.
        setConfigProviderValue("_maxDamageSeveritySetting", EqDamageSeverityEnum.MINOR);
        setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);

    }

    /**
     * Swapping damaged containers is not enabled here. The block with units but no WIs still
     * yields three preliminary candidates when the empty-pool flag is true.
     */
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

    /**
     * This matches the previous test except that the last flag is false. With that flag false, the
     * MAJOR-damaged units produce no candidates.
     */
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
        // Zero candidates are expected here. This relies on the swap-damaged-containers setting
        // left false by the reset in the major-severity test, or on its default.
        assertEquals(0, prelimCandidates.size());

        // reset everything back
        setWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setWIMetaFieldDefaultValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
        setUnitMetaFieldDefaultValue(UnitField.UFV_DAMAGE_SEVERITY, EqDamageSeverityEnum.NONE);
    }

    /**
     * This builds a Groovy data provider from per-block WI counts. It also wires in a mock problem
     * solver, an empty CHE zone finder and a fake data accessor.
     */
    private IBlockImpactMinimizerDataProvider getTestDataProvider(@NotNull Map<String, List<Integer>> inBlockNameToNumWisForPeriod) throws BizViolation {

        IBlockImpactMinimizerDataProvider dataProvider = BlockImpactMinimizerTestUtils.createTestDataProvider();

        // we are testing setting data provider in problem solver via data provider's properties/closures
        // the full map should be null before the maps are set
        assertNull(dataProvider.getFullBlockImpactMap());

        // set the maps through the Groovy data provider's setters
        GroovyObject groovyDataProvider = (GroovyObject)dataProvider;
        // The setters are reached through GroovyObject.invokeMethod because the data provider is a
        // Groovy object. Its setters are called by name.
        groovyDataProvider.invokeMethod("setBlockImpactMap", BlockImpactMinimizerTestUtils.buildDataProviderTestBlockInputMap(inBlockNameToNumWisForPeriod));
        // The unit map is built from the same WI-count map that is passed in.
        groovyDataProvider.invokeMethod("setEmptyContainerMap", BlockImpactMinimizerTestUtils.buildDataProviderTestBlockUnitInputMap(inBlockNameToNumWisForPeriod));

        // Once both maps are set, the full block impact map must exist. The assertion above checks
        // that it was null before.
        Map<ValueHolder, List<Map<Serializable, ValueHolder>>> fullBlockImpactMap = dataProvider.getFullBlockImpactMap();
        assertNotNull(fullBlockImpactMap);

        // The problem solver gets the same per-instance config provider that the solve strategy
        // uses.
        dataProvider.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

        Function<Void, List<ValueHolder>> activeCheZoneFinderFunction = new Function<Void, List<ValueHolder>>() {
            @Override
            public List<ValueHolder> apply(Void inVoid) {
                // Every call returns a new empty list, so the solver sees no active CHE zones.
                return new ArrayList<ValueHolder>();
            }
        };

        groovyDataProvider.invokeMethod("setActiveCheZoneFinderFunction", activeCheZoneFinderFunction);

        Function<Void, IBlockImpactMinimizerDataAccessor> dataAccessorFunction = new Function<Void, IBlockImpactMinimizerDataAccessor>() {
            @Override
            public IBlockImpactMinimizerDataAccessor apply(Void inVoid) {
                // Every call returns a new fake accessor, so no state carries over between calls.
                return new FakeBlockImpactMinimizerDataAccessor();
            }
        };

        groovyDataProvider.invokeMethod("setDataAccessorFunction", dataAccessorFunction);

        return dataProvider;
    }

    /**
     * The strategy reaches the data provider and config only through the mock problem solver set
     * here.
     */
    protected IBlockImpactMinimizerSolveStrategy getTestSolveStrategy(IBlockImpactMinimizerDataProvider inDataProvider) throws BizViolation {
        IBlockImpactMinimizerSolveStrategy ss = BlockImpactMinimizerTestUtils.createTestSolveStrategy();
        ss.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(inDataProvider, _testConfigProvider));
        return ss;
    }

    private IBlockImpactMinimizerConfigProvider getTestConfigProvider() {
        return _testConfigProvider;
    }

}
