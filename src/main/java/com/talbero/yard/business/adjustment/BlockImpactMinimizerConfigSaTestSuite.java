package com.talbero.yard.business.adjustment;

import com.google.common.base.Function;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.spatial.BinField;
import com.talbero.yard.data.access.IBlockImpactMinimizerDataAccessor;

import groovy.lang.GroovyObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlockImpactMinimizerConfigSaTestSuite extends BaseArgoTestCase {

    public BlockImpactMinimizerConfigSaTestSuite(String inS) {
        super(inS);
    }

    public void testCustomConfigProviderThresholdMappings() throws BizViolation {
        // This test checks that the custom threshold groovy mappings are being applied correctly.

        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
        expectedBlocksToWis.put("A01", Arrays.asList(2, 4, 4, 4)); // threshold level 2
        expectedBlocksToWis.put("A02", Arrays.asList(4, 1, 8, 3)); // threshold level 3
        expectedBlocksToWis.put("A03", Arrays.asList(4, 2, 3, 10)); // threshold level 4
        expectedBlocksToWis.put("A04", Arrays.asList(4, 9, 3, 5)); // threshold level 5

        Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
        expectedBlockUnits.put("A01", Collections.emptyList());
        expectedBlockUnits.put("A02", Collections.emptyList());
        expectedBlockUnits.put("A03", Collections.emptyList());
        expectedBlockUnits.put("A04", Collections.emptyList());

        IBlockImpactMinimizerSolveStrategy solver = getSolveStrategy(expectedBlocksToWis, expectedBlockUnits,
                "extension/groovy/BlockImpactMinimizerTestConfigurationProvider.groovy", false, false);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        // We expect only A01 to have it's candidates assessed. A01 is on threshold level 2, so it's capacity is 2.
        assertEquals("A01", result.getWorstBlock());
        assertEquals(1, result.getImpactedBlocksNames().size());
        assertTrue(result.getImpactedBlocksNames().contains("A01"));
    }

    public void testCustomConfigProviderUserCriteria() throws BizViolation {
        // This test checks that the custom criteria are being applied correctly.

        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
        expectedBlocksToWis.put("A01", Arrays.asList(2, 4, 4, 4)); // threshold level 2
        expectedBlocksToWis.put("A02", Arrays.asList(5, 1, 8, 3)); // threshold level 3
        expectedBlocksToWis.put("A03", Arrays.asList(3, 2, 3, 10)); // threshold level 4
        expectedBlocksToWis.put("A04", Arrays.asList(2, 9, 3, 5)); // threshold level 5

        Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
        expectedBlockUnits.put("A01", Collections.emptyList());
        expectedBlockUnits.put("A02", Collections.emptyList());
        expectedBlockUnits.put("A03", Collections.emptyList());
        expectedBlockUnits.put("A04", Collections.emptyList());

        IBlockImpactMinimizerSolveStrategy solver = getSolveStrategy(expectedBlocksToWis, expectedBlockUnits,
                "extension/groovy/BlockImpactMinimizerTestConfigurationProvider.groovy", false, false);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        //there is a custom getCandidateCriteria impl set which only includes blocks that are on the same zone as the impacted block
        // i.e. A & B
        List<WiSwapCandidates> prelimCandidates =
                ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getPrelimSwapCandidates();
        assertEquals(2, result.getImpactedBlocksNames().size());
        assertTrue(result.getWorstBlock().contains("A02"));
        // The zone criterion leaves six preliminary candidates from the same-zone blocks.
        assertEquals(6, prelimCandidates.size());
        WiSwapCandidates chosenCandidate = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0)).getSingleChosenCandidate();
        assertEquals("A03", chosenCandidate.getBlockName());

        // same data again, this time built as variety WIs, which changes the chosen block

        IBlockImpactMinimizerSolveStrategy solver1 = getSolveStrategy(expectedBlocksToWis, expectedBlockUnits,
                "extension/groovy/BlockImpactMinimizerTestConfigurationProvider.groovy", true, false);
        IBlockImpactMinimizerCompletionEvent result1 = solver1.executeStrategy();

        List<WiSwapCandidates> prelimCandidates1 =
                ((BlockImpactMinimizerBlockResult) result1.getBlockResults().get(0)).getPrelimSwapCandidates();
        assertEquals(2, result1.getImpactedBlocksNames().size());
        assertTrue(result1.getWorstBlock().contains("A02"));
        assertEquals(6, prelimCandidates1.size());
        WiSwapCandidates chosenCandidate1 = ((BlockImpactMinimizerBlockResult) result1.getBlockResults().get(0)).getSingleChosenCandidate();
        assertEquals("A04", chosenCandidate1.getBlockName());

    }


    public void testCustomConfigProviderUnitUserCriteria() throws BizViolation {
        // This test checks that the custom criteria are being applied correctly.

        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
        expectedBlocksToWis.put("A01", Collections.singletonList(7)); // threshold level 2
        expectedBlocksToWis.put("A02", Collections.singletonList(6)); // threshold level 3
        expectedBlocksToWis.put("A03", Collections.emptyList()); // threshold level 4
        expectedBlocksToWis.put("A04", Collections.emptyList()); // threshold level 5

        Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
        expectedBlockUnits.put("A01", Collections.emptyList());
        expectedBlockUnits.put("A02", Collections.emptyList());
        expectedBlockUnits.put("A03", Arrays.asList(0, 3)); // cap 4 from threshold 5
        expectedBlockUnits.put("A04", Arrays.asList(0, 4)); // cap 3 from threshold 5

        IBlockImpactMinimizerSolveStrategy solver =
                getSolveStrategy(expectedBlocksToWis, expectedBlockUnits,
                        "extension/groovy/BlockImpactMinimizerTestConfigurationProvider.groovy", true, true);
        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        assertEquals(4, result.getImpactedBlocksNames().size());
        assertTrue(result.getWorstBlock().contains("A01"));
        List<WiSwapCandidates> prelimCandidates =
                ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(2)).getPrelimSwapCandidates();
        assertEquals(2, prelimCandidates.size());
        WiSwapCandidates chosenCandidate = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(2)).getSingleChosenCandidate();
        assertEquals("A03", chosenCandidate.getBlockName());

    }

    public void testCustomConfigProviderWIswapsWithUnitParameterNotSet() throws BizViolation {

        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
        expectedBlocksToWis.put("A01", Collections.singletonList(7)); // threshold level 2
        expectedBlocksToWis.put("A02", Collections.singletonList(6)); // threshold level 3
        expectedBlocksToWis.put("A03", Collections.emptyList()); // threshold level 4
        expectedBlocksToWis.put("A04", Collections.emptyList()); // threshold level 5

        Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
        expectedBlockUnits.put("A01", Collections.emptyList());
        expectedBlockUnits.put("A02", Collections.emptyList());
        expectedBlockUnits.put("A03", Arrays.asList(0, 3)); // cap 4 from threshold 5
        expectedBlockUnits.put("A04", Arrays.asList(0, 4)); // cap 3 from threshold 5

        // set parameter as true for BlockScopeEnum.UNIT
        boolean inCreateVarietyWIs = true;
        boolean inUsePoolContainers = true;

        // parameter to build vao using list of field id and arg - when set creates a WI with capitalized unit id
        // when not part of list builds up Unit vao - it has UFV_UNIT_ID as non capitalized field id
        IBlockImpactMinimizerDataProvider dataProvider = getTestDataProvider(
                expectedBlocksToWis, expectedBlockUnits, inCreateVarietyWIs);

        // all create vao using capitalized field ids - now since it is a WI we need to add the normal field as well
        Map<ValueHolder, Map<Serializable, ValueHolder>> impactedBlocks =
                dataProvider.getBlockImpactOverThresholdForCurrentTimePeriod();

        // This adds the carrier service field, counting up from 1, to the over-threshold WIs only;
        // the swap candidate units stay without it.
        populateAdditionalFieldsToVh(impactedBlocks.values(),
                Collections.singletonList(MovesCompoundField.WI_UYV_UFV_UNIT_RTG_CARRIER_SERVICE), null);

        IBlockImpactMinimizerSolveStrategy solver =
                getSolveStrategy(dataProvider, "extension/groovy/BlockImpactMinimizerTestConfigurationProvider.groovy",
                inCreateVarietyWIs, inUsePoolContainers);

        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        assertEquals(4, result.getImpactedBlocksNames().size());
        assertTrue(result.getWorstBlock().contains("A01"));
        List<WiSwapCandidates> prelimCandidates =
                ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(2)).getPrelimSwapCandidates();
        assertEquals(2, prelimCandidates.size());
        // the impacted block holds WI vaos while the swap candidates hold Unit vaos with the
        // non capitalized UFV_UNIT_ID field, so no candidate gets chosen

        WiSwapCandidates chosenCandidate = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(2)).getSingleChosenCandidate();
        // No candidate is chosen because the impacted WIs and the candidate units use different
        // unit id fields, so nothing matches.
        assertNull(chosenCandidate);

    }

    public void testCustomConfigProviderSameArchetypes() throws BizViolation {
        // This test checks that the custom criteria are being applied correctly.

        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
        expectedBlocksToWis.put("A01", Arrays.asList(7, 0)); // threshold level 2
        expectedBlocksToWis.put("A02", Arrays.asList(6, 0)); // threshold level 3
        expectedBlocksToWis.put("A03", Arrays.asList(0, 3)); // threshold level 4
        expectedBlocksToWis.put("A04", Arrays.asList(0, 4)); // threshold level 5

        Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
        expectedBlockUnits.put("A01", Collections.emptyList());
        expectedBlockUnits.put("A02", Collections.emptyList());
        expectedBlockUnits.put("A03", Collections.emptyList());
        expectedBlockUnits.put("A04", Collections.emptyList());

        // set parameter as true for BlockScopeEnum.UNIT
        boolean inCreateVarietyWIs = true;
        boolean inUsePoolContainers = true;

        // parameter to build vao using list of field id and arg - when set creates a WI with capitalized unit id
        // when not part of list builds up Unit vao - it has UFV_UNIT_ID as non capitalized field id
        IBlockImpactMinimizerDataProvider dataProvider = getTestDataProvider(
                expectedBlocksToWis, expectedBlockUnits, inCreateVarietyWIs);
        Map<ValueHolder, List<Map<Serializable, ValueHolder>>> allBlocks = dataProvider.getFullBlockImpactMap();

        // Same Archetype
        String cntr20EquipType = "2210";
        // A one-element array lets the anonymous callback write the key back out, since captured
        // locals must be effectively final.
        final Long[] eqTypeIds = new Long[1];
        // The archetype key has to be read inside a persistence transaction.
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                EquipType equipTypeCntr20 = EquipType.findOrCreateEquipType(cntr20EquipType);
                EquipType archetypeCntr20 = equipTypeCntr20.getEqtypArchetype();
                eqTypeIds[0] = (Long) archetypeCntr20.getPrimaryKey();
            }
        });


        // Every WI in every block gets the archetype of the 20 ft equipment type, so all of them
        // match.
        for (Collection<Map<Serializable, ValueHolder>> listValues : allBlocks.values()) {
            populateAdditionalFieldsToVh(listValues,
                    Collections.singletonList(MovesCompoundField.WI_UFV_EQTYP_ARCHETYPE),
                    Collections.singletonList(eqTypeIds[0]));
        }

        IBlockImpactMinimizerSolveStrategy solver =
                getSolveStrategy(dataProvider, "extension/groovy/BlockImpactMinimizerTestConfigurationProvider.groovy",
                        inCreateVarietyWIs, inUsePoolContainers);

        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        assertEquals(4, result.getImpactedBlocksNames().size());
        assertTrue(result.getWorstBlock().contains("A01"));
        BlockImpactMinimizerBlockResult bimResult =
                (BlockImpactMinimizerBlockResult) result.getBlockResults().stream().filter(s -> "A01".equals(s.getImpactedBlockName())).findFirst().orElse(null);
        List<WiSwapCandidates> prelimCandidates = bimResult.getPrelimSwapCandidates();
        assertEquals(2, prelimCandidates.size());
        WiSwapCandidates chosenCandidate = bimResult.getSingleChosenCandidate();
        assertEquals("A03", chosenCandidate.getBlockName());
    }

    public void testCustomConfigProviderDifferentArchetypes() throws BizViolation {
        // This test checks that the custom criteria are being applied correctly.

        Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
        expectedBlocksToWis.put("A01", Arrays.asList(7, 0)); // threshold level 2
        expectedBlocksToWis.put("A02", Arrays.asList(6, 0)); // threshold level 3
        expectedBlocksToWis.put("A03", Arrays.asList(0, 3)); // threshold level 4
        expectedBlocksToWis.put("A04", Arrays.asList(0, 4)); // threshold level 5

        Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
        expectedBlockUnits.put("A01", Collections.emptyList());
        expectedBlockUnits.put("A02", Collections.emptyList());
        expectedBlockUnits.put("A03", Collections.emptyList());
        expectedBlockUnits.put("A04", Collections.emptyList());

        // set parameter as true for BlockScopeEnum.UNIT
        boolean inCreateVarietyWIs = true;
        boolean inUsePoolContainers = true;

        // parameter to build vao using list of field id and arg - when set creates a WI with capitalized unit id
        // when not part of list builds up Unit vao - it has UFV_UNIT_ID as non capitalized field id
        IBlockImpactMinimizerDataProvider dataProvider = getTestDataProvider(
                expectedBlocksToWis, expectedBlockUnits, inCreateVarietyWIs);
        Map<ValueHolder, List<Map<Serializable, ValueHolder>>> allBlocks = dataProvider.getFullBlockImpactMap();

        String cntr20EquipType = "2210";
        String tankEquipType = "T20";
        final Long[] eqTypeIds = new Long[2];
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                EquipType equipTypeCntr20 = EquipType.findOrCreateEquipType(cntr20EquipType);
                EquipType archetypeCntr20 = equipTypeCntr20.getEqtypArchetype();
                eqTypeIds[0] = (Long) archetypeCntr20.getPrimaryKey();

                EquipType equipTypeTank = EquipType.findOrCreateEquipType(tankEquipType);
                EquipType archetypeTank = equipTypeTank.getEqtypArchetype();
                eqTypeIds[1] = (Long) archetypeTank.getPrimaryKey();
            }
        });


        // All WIs first get the 20 ft archetype; the over-threshold WIs are then given the tank
        // archetype below.
        for (Collection<Map<Serializable, ValueHolder>> listValues : allBlocks.values()) {
            populateAdditionalFieldsToVh(listValues,
                    Collections.singletonList(MovesCompoundField.WI_UFV_EQTYP_ARCHETYPE),
                    Collections.singletonList(eqTypeIds[0]));
        }
        // The over-threshold maps hold the same vao objects as the full map, so these calls
        // replace the archetype set above.
        Map<ValueHolder, Map<Serializable, ValueHolder>> impactedBlocks =
                dataProvider.getBlockImpactOverThresholdForCurrentTimePeriod();
        populateAdditionalFieldsToVh(impactedBlocks.values(),
                Collections.singletonList(MovesCompoundField.WI_UFV_EQTYP_ARCHETYPE),
                Collections.singletonList(eqTypeIds[1]));


        IBlockImpactMinimizerSolveStrategy solver =
                getSolveStrategy(dataProvider, "extension/groovy/BlockImpactMinimizerTestConfigurationProvider.groovy",
                        inCreateVarietyWIs, inUsePoolContainers);

        IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

        assertEquals(4, result.getImpactedBlocksNames().size());
        assertTrue(result.getWorstBlock().contains("A01"));
        BlockImpactMinimizerBlockResult bimResult =
                (BlockImpactMinimizerBlockResult) result.getBlockResults().stream().filter(s -> "A01".equals(s.getImpactedBlockName())).findFirst().orElse(null);
        List<WiSwapCandidates> prelimCandidates = bimResult.getPrelimSwapCandidates();
        assertEquals(2, prelimCandidates.size());
        WiSwapCandidates chosenCandidate = bimResult.getSingleChosenCandidate();
        // The impacted WIs now carry a different archetype from every candidate, so the criteria
        // reject them all and none is chosen.
        assertNull(chosenCandidate);
    }



    /**
     * Creates and returns a valid solve strategy for testing, building a test data provider
     * from the given data first.
     *
     * @param inBlockNameToNumWisForPeriod a map whose keys are the names on the blocks, most importantly
     *                                     starting with A or B, and values are the list of WIs in each time period.
     * @param inExpectedBlockUnits         a map whose keys are the names on the blocks, most importantly
     *                                     starting with A or B, and values are the list of expected units in each time period.
     * @param inAltConfigProviderPath      the path off the config provider groovy file under
     *                                    src/test/resources/ e.g. "extension/groovy/BlockImpactMinimizerTestConfigurationProvider.groovy"
     * @param inCreateVarietyWIs          see #getTestDataProvider
     * @param inUsePoolContainers          see IBlockImpactMinimizerConfigProvider#setUseEmptyPoolContainers(boolean)
     * @return the test solver strategy.
     */
    private IBlockImpactMinimizerSolveStrategy getSolveStrategy(@NotNull Map<String, List<Integer>> inBlockNameToNumWisForPeriod,
                                                                 @NotNull Map<String, List<Integer>> inExpectedBlockUnits,
                                                                 @NotNull String inAltConfigProviderPath,
                                                                 boolean inCreateVarietyWIs,
                                                                 boolean inUsePoolContainers) throws BizViolation {


        // This creates the config provider for the path once here, and the overload below creates
        // it again before the strategy is built.
        BlockImpactMinimizerTestUtils.createTestConfigProvider(inAltConfigProviderPath);
        IBlockImpactMinimizerDataProvider dataProvider = getTestDataProvider(
                inBlockNameToNumWisForPeriod, inExpectedBlockUnits, inCreateVarietyWIs);
        return getSolveStrategy(dataProvider, inAltConfigProviderPath, inCreateVarietyWIs, inUsePoolContainers);
    }

    /**
     * Creates and returns a valid solve strategy for testing, given a valid data provider.
     *
     * @param inAltConfigProviderPath the path off the config provider groovy file under
     *                                src/test/resources/ e.g. "extension/groovy/BlockImpactMinimizerTestConfigurationProvider.groovy"
     * @return the test solver strategy.
     */
    private IBlockImpactMinimizerSolveStrategy getSolveStrategy(@NotNull IBlockImpactMinimizerDataProvider inDataProvider,
                                                                @NotNull String inAltConfigProviderPath,
                                                                boolean inCreateVarietyWIs,
                                                                boolean inUsePoolContainers) throws BizViolation {

        BlockImpactMinimizerTestUtils.createTestConfigProvider(inAltConfigProviderPath);
        // The mock problem solver is set again so the provider uses one tied to the shared test
        // config provider, whatever was set before.
        inDataProvider.setProblemSolver
                (BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));
        GroovyObject groovyDataProvider = (GroovyObject) inDataProvider;
        // the config provider is reached through the groovy data provider to set the pool container flag
        IBlockImpactMinimizerConfigProvider configProvider = (IBlockImpactMinimizerConfigProvider) groovyDataProvider.invokeMethod("getConfigProvider", null);
        // The pool container flag has to be set on the provider's own config provider, since that
        // is the instance the strategy reads during solving.
        configProvider.setUseEmptyPoolContainers(inUsePoolContainers);
        return getTestSolveStrategy(inDataProvider);
    }

    /**
     * Returns a data provider for the strategy.
     * Also sets a mock problem solver and test functions on it.
     *
     * @param inBlockNameToNumWisForPeriod a map whose keys are the names on the blocks, most importantly
     *                                     starting with A or B, and values are the list of WIs in each time period.
     * @param inExpectedBlockUnits         a map whose keys are the names on the blocks, most importantly
     *                                     starting with A or B, and values are the list of expected units in each time period.
     * @param createVarietyWIs             whether to build the maps with the variety WI and unit fields of this suite
     * @return the test data provider.
     * @throws BizViolation
     */
    private IBlockImpactMinimizerDataProvider getTestDataProvider(@NotNull Map<String, List<Integer>> inBlockNameToNumWisForPeriod,
                                                                  @NotNull Map<String, List<Integer>> inExpectedBlockUnits, boolean createVarietyWIs) throws BizViolation {

        IBlockImpactMinimizerDataProvider dataProvider = BlockImpactMinimizerTestUtils.createTestDataProvider();
        // A fresh provider must not have an impact map yet, so the setters below are what fill it.
        assertNull(dataProvider.getFullBlockImpactMap());

        GroovyObject groovyDataProvider = (GroovyObject) dataProvider;
        // The flag only picks which map builders are used; the mock solver, CHE zone and data
        // accessor setup is the same on both paths.
        if (!createVarietyWIs) {
            groovyDataProvider.invokeMethod("setBlockImpactMap",
                    BlockImpactMinimizerTestUtils.buildDataProviderTestBlockInputMap(inBlockNameToNumWisForPeriod));
            groovyDataProvider.invokeMethod("setEmptyContainerMap",
                    BlockImpactMinimizerTestUtils.buildDataProviderTestBlockUnitInputMap(inExpectedBlockUnits));
        } else {
            groovyDataProvider.invokeMethod("setBlockImpactMap",
                    buildVarietyDataProviderTestBlockInputMap(inBlockNameToNumWisForPeriod));
            groovyDataProvider.invokeMethod("setEmptyContainerMap",
                    buildVarietyUnitDataProviderTestBlockInputMap(inExpectedBlockUnits));
        }
        Map<ValueHolder, List<Map<Serializable, ValueHolder>>> fullBlockImpactMap
                = dataProvider.getFullBlockImpactMap();
        assertNotNull(fullBlockImpactMap);

        // This mock solver is built from the shared test config provider, not from the one created
        // for a given path.
        dataProvider.setProblemSolver(
                BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

        Function<Void, List<ValueHolder>> activeCheZoneFinderFunction = new Function<Void, List<ValueHolder>>() {
            @Override
            public List<ValueHolder> apply(Void inVoid) {
                // Every test block name, both A and B, is reported as an active CHE zone, so no
                // block is left out for lacking a zone.
                String[] testBlockNames = {"B01", "B02", "B03", "A01", "A02", "A03", "A04"};
                List<ValueHolder> vhList = new ArrayList<>();
                for (String blockName : testBlockNames) {
                    ValueObject vao = new ValueObject("CheZone");
                    vao.setFieldValue(ArgoField.CHEZONE_SEL_BLOCK, blockName);
                    vhList.add(vao);
                }
                return vhList;
            }
        };
        groovyDataProvider.invokeMethod("setActiveCheZoneFinderFunction", activeCheZoneFinderFunction);
        Function<Void, IBlockImpactMinimizerDataAccessor> dataAccessorFunction = new Function<Void, IBlockImpactMinimizerDataAccessor>() {
            @Override
            public IBlockImpactMinimizerDataAccessor apply(Void v) {
                // Each call returns a new fake accessor, so no state carries over between calls.
                return new FakeBlockImpactMinimizerDataAccessor();
            }
        };
        groovyDataProvider.invokeMethod("setDataAccessorFunction", dataAccessorFunction);
        return dataProvider;
    }

    /**
     * Returns a new solve strategy based on the passed in data provider. The data provider also has the
     * problem solver, which in turn has the config provider.
     *
     * @param inDataProvider the data provider to which the solve strategy connects.
     * @return the test solve strategy.
     * @throws BizViolation
     */
    private IBlockImpactMinimizerSolveStrategy getTestSolveStrategy(IBlockImpactMinimizerDataProvider inDataProvider) throws BizViolation {
        // The strategy reaches the data and config only through this mock solver, so a provider
        // must be fully set up before it is passed in.
        IBlockImpactMinimizerSolveStrategy ss = BlockImpactMinimizerTestUtils.createTestSolveStrategy();
        ss.setProblemSolver(
                BlockImpactMinimizerTestUtils.getMockProblemSolver(inDataProvider, _testConfigProvider));
        return ss;
    }

    /**
     * Populates the following unit fields with values:
     * UFV_UNIT_ID
     * UFV_FREIGHT_KIND
     * WI_UFV_GKEY
     *
     * @param inBlockNameToNumWisForPeriod a map whose keys are the names on the blocks and values are
     *                                     the number of units in each time period.
     * @return the block input map.
     */
    private static Map<ValueHolder, List<Map<Serializable, ValueHolder>>> buildVarietyUnitDataProviderTestBlockInputMap
    (@NotNull Map<String, List<Integer>> inBlockNameToNumWisForPeriod) {
        BiConsumer<ValueObject, Long> addWIVaoDetails = new BiConsumer<ValueObject, Long>() {
            @Override
            public void accept(ValueObject inValueObject, Long inGKey) {
                // The unit id is a clock reading, so several units built in the same millisecond
                // share one id; they stay apart only because each is keyed by its own gkey.
                inValueObject.setFieldValue(UnitField.UFV_UNIT_ID, System.currentTimeMillis());
                inValueObject.setFieldValue(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.MTY);
                inValueObject.setFieldValue(UnitField.WI_UFV_GKEY, inGKey);
            }
        };

        // Unit maps pass false so the BL number goes on the unit field, which matches the
        // unit-shaped vaos built here.
        return buildVarietyDataProviderTestBlockInputMap(inBlockNameToNumWisForPeriod, addWIVaoDetails, false);
    }

    /**
     * Populates the following WI fields with values:
     * UYV_UFV_UNIT_ID
     * UYV_UFV_GKEY
     * WI_MOVE_KIND
     * WI_MOVE_STAGE
     * WI_IS_BIM_SWAPPABLE
     * WI_SUSPEND_STATE
     * WI_EC_STATE_DISPATCH
     * UYV_UFV_UNIT_FREIGHT_KIND
     * WI_GKEY
     * WI_POS_LOC_TYPE
     *
     * @param inBlockNameToNumWisForPeriod a map whose keys are the names on the blocks, most importantly
     *                                     starting with A or B, and values are the list of WIs in each time period.
     * @return the block input map.
     */
    private static Map<ValueHolder, List<Map<Serializable, ValueHolder>>> buildVarietyDataProviderTestBlockInputMap
    (@NotNull Map<String, List<Integer>> inBlockNameToNumWisForPeriod) {
        BiConsumer<ValueObject, Long> addWIVaoDetails = new BiConsumer<ValueObject, Long>() {
            @Override
            public void accept(ValueObject inValueObject, Long inGKey) {
                // The unit id is set to the WI gkey, so every variety WI points at a distinct
                // unit.
                inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID, inGKey);
                inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_GKEY, inGKey);
                inValueObject.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
                inValueObject.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
                inValueObject.setFieldValue(MovesField.WI_IS_BIM_SWAPPABLE, true);
                inValueObject.setFieldValue(MovesField.WI_SUSPEND_STATE, WiSuspendStateEnum.NONE);
                inValueObject.setFieldValue(MovesField.WI_EC_STATE_DISPATCH, false);
                inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
                inValueObject.setFieldValue(MovesField.WI_GKEY, inGKey);
                inValueObject.setFieldValue(MovesCompoundField.WI_POS_LOC_TYPE, LocTypeEnum.VESSEL);
            }
        };

        // WI maps pass true so the BL number goes on the WI compound field that these WI vaos
        // carry.
        return buildVarietyDataProviderTestBlockInputMap(inBlockNameToNumWisForPeriod, addWIVaoDetails, true);
    }

    /**
     * @param inBlockNameToNumWisForPeriod a map whose keys are the names on the blocks, most importantly
     *                                     starting with A or B, and values are the list of WIs in each time period.
     * @param inVaoDetailsFunction         the function which modifies the WI ValueObject
     * @param inSetWI                      whether the BL number is set as a WI field rather than a unit field
     * @return the block input map.
     */
    private static Map<ValueHolder, List<Map<Serializable, ValueHolder>>> buildVarietyDataProviderTestBlockInputMap
    (@NotNull Map<String, List<Integer>> inBlockNameToNumWisForPeriod,
     BiConsumer<ValueObject, Long> inVaoDetailsFunction, boolean inSetWI) {
        // Gkeys start from the current time and go up by one for each WI across every block and
        // period, so keys are unique within one map; two maps built in the same millisecond can
        // still produce the same keys.
        Date d = new Date();
        long wigkey = d.getTime();
        Map<ValueHolder, List<Map<Serializable, ValueHolder>>> blockImpactMap = new HashMap<>();
        for (Map.Entry<String, List<Integer>> blockEntry : inBlockNameToNumWisForPeriod.entrySet()) {
            List<Map<Serializable, ValueHolder>> resultingWisToTimePeriods = new ArrayList<>();
            String block = blockEntry.getKey();
            // Takes the block name from the third character on, so "A03" parses to 3 and "B01" to
            // 1; a name with a non-numeric tail falls back to 0, which counts as even.
            String blockLastChar = block.substring(2);
            int blockIDNumber;
            try {
                blockIDNumber = Integer.parseInt(blockLastChar);
            } catch (NumberFormatException e) {
                blockIDNumber = 0;
            }


            List<Integer> numWisPerTimePeriod = inBlockNameToNumWisForPeriod.get(block);
            for (int numWis : numWisPerTimePeriod) {

                Map<Serializable, ValueHolder> wis = new HashMap<>();

                for (int i = 0; i < numWis; i++) {
                    // The counter is bumped before use, so the first WI gets start plus 1 and the
                    // map key always matches the gkey handed to the details function.
                    wigkey = wigkey + 1;
                    ValueObject wiVao = new ValueObject("test");
                    inVaoDetailsFunction.accept(wiVao, wigkey);

                    if (inSetWI) {
                        wiVao.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_GDS_BL_NBR,
                                (blockIDNumber % 2 == 0 ? "1234" : "4321"));
                    } else {
                        wiVao.setFieldValue(UnitField.UFV_GDS_BL_NBR, (blockIDNumber % 2 == 0 ? "1234" : "4321"));
                    }


                    // WIs are keyed by their own gkey; a repeated key would overwrite the earlier
                    // WI and shrink the count for that period.
                    wis.put(wigkey, wiVao);
                }
                // One map is added per entry in the count list, even when the count is zero, so
                // the number of time periods always equals the list length; for example [7, 0]
                // gives two periods, the second one empty.
                resultingWisToTimePeriods.add(wis);
            }

            ValueObject vao = new ValueObject("AbstractBin");
            vao.setFieldValue(BinField.ABN_NAME, block);
            // The block gkey comes from the clock, so blocks built in the same millisecond can
            // share it; blocks are told apart in this map by object identity and name, not by this
            // value.
            vao.setFieldValue(BinField.ABN_GKEY, System.currentTimeMillis());

            blockImpactMap.put(vao, resultingWisToTimePeriods);
        }
        return blockImpactMap;
    }

    /**
     * Populates the ValueHolder elements in the value maps with given values
     * for the additional fields we need for testing.
     * <p>
     * If the value list is null, then the fields are populated with sequential numbers,
     * counting up across every field set, starting at 1.
     *
     * @param inBlockValues         the values of the block maps.
     * @param inAdditionalMetafields the additional fields in MetafieldId form.
     * @param inMetafieldValues      optional - values to associate with the given metafields in the order they are given.
     *                              If null, then the fields are populated with sequential numbers.
     */
    private static void populateAdditionalFieldsToVh(@NotNull Collection<Map<Serializable, ValueHolder>> inBlockValues,
                                                     @NotNull List<MetafieldId> inAdditionalMetafields,
                                                     @Nullable List<Object> inMetafieldValues) {
        // A single counter runs across every map, value and field, so with a null value list each
        // field set gets the next number: two WIs and one field get 1 and 2.
        Integer fakeFieldValue = 1;
        for (Map<Serializable, ValueHolder> valueMap : inBlockValues) {
            for (ValueHolder vh : valueMap.values()) {
                // Only ValueObject entries are changed; any other ValueHolder is skipped without
                // error.
                if (vh instanceof ValueObject) {
                    int i = 0;
                    for (i = 0; i < inAdditionalMetafields.size(); i++) {
                        // When values are supplied, the list must be at least as long as the field
                        // list, or get(i) throws.
                        if (inMetafieldValues != null) {
                            ((ValueObject) vh).setFieldValue(inAdditionalMetafields.get(i), inMetafieldValues.get(i));
                        } else {
                            ((ValueObject) vh).setFieldValue(inAdditionalMetafields.get(i), fakeFieldValue++);
                        }
                    }

                }
            }
        }

    }

    /**
     * Test config provider handed to the mock problem solvers.
     */
    private final IBlockImpactMinimizerConfigProvider _testConfigProvider
            = BlockImpactMinimizerTestUtils.createTestConfigProvider(
            "extension/groovy/BlockImpactMinimizerTestConfigurationProvider.groovy");
}
