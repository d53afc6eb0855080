package com.talbero.yard.business.adjustment;

import com.google.common.base.Function;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.external.optimization.AbstractDataProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.GroovyHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.talbero.yard.data.access.IBlockImpactMinimizerDataAccessor;

import groovy.lang.GroovyObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import junit.framework.TestCase;
import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;
import org.testng.Assert;

@SuppressWarnings({"rawtypes", "unchecked"})
public class BlockImpactMinimizerSolveStrategySaTestSuite extends TestCase {

  private static ValueObject voDefaultUnitValues = new ValueObject("defaultUnitValues");
  private static ValueObject voTestWIValues = new ValueObject("testWIValues");
  private static int voTestValuesCounter = 0;
  private static String TEST_ALT_VALUE = "AltValue";
  private static String ALTERNATING_FIELD = "AlternatingField";
  private final IBlockImpactMinimizerConfigProvider _testConfigProvider = BlockImpactMinimizerTestUtils.createTestConfigProvider();

  // Checks that a swappable, planned vessel-load WI whose unit is sparcs-stopped is never offered
  // as a swap match, even in the worst block.
  public void testWiWithSparcsStop() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis;
    expectedBlocksToWis = new HashMap<String, List<Integer>>();
    // builds up block, Y Day and number of WIs to test cars to create for that block
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A02", Arrays.asList(1, 2, 3, 4));

    IBlockImpactMinimizerDataProvider dataProvider = BlockImpactMinimizerTestUtils.createTestDataProvider();
    // The provider starts with no impact map; the map is only present once set through the Groovy
    // method below.
    assertNull(dataProvider.getFullBlockImpactMap());
    GroovyObject groovyDataProvider = (GroovyObject) dataProvider;

    BiConsumer<ValueObject, Long> addWIVaoDetails = new BiConsumer<ValueObject, Long>() {
      @Override
      public void accept(ValueObject inValueObject, Long inGKey) {
        // The unit id, unit gkey and WI gkey all use the same number, so each WI and its unit can
        // be matched by that one key.
        inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID, inGKey);
        inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_GKEY, inGKey);
        inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
        inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM76);
        inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM40);

        inValueObject.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
        inValueObject.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
        // Every WI is marked swappable and unsuspended, so the sparcs-stopped attribute is the
        // only thing that can exclude it.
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

    groovyDataProvider.invokeMethod("setBlockImpactMap", bim);

    Map<ValueHolder, List<Map<Serializable, ValueHolder>>> fullBlockImpactMap = dataProvider.getFullBlockImpactMap();
    assertNotNull(fullBlockImpactMap);
    // The problem solver is set here and again on the AbstractDataProvider cast below; both calls
    // target the same object.
    dataProvider.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

    Function<Void, List<ValueHolder>> activeCheZoneFinderFunction = new Function<Void, List<ValueHolder>>() {
      @Override
      public List<ValueHolder> apply(Void input) {
        // Two active CHE zones are supplied so the strategy sees more than one zone while it runs.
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

    IBlockImpactMinimizerConfigProvider configProvider = (IBlockImpactMinimizerConfigProvider) groovyDataProvider.invokeMethod("getConfigProvider", null);
    // Empty pool containers are turned off so candidates can only come from WIs in the built map.
    configProvider.setUseEmptyPoolContainers(false); // disabling empty pool container usage.

    AbstractDataProvider baseDataProvider = (AbstractDataProvider) dataProvider;
    baseDataProvider.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

    IBlockImpactMinimizerSolveStrategy solver = getTestSolveStrategy(dataProvider);
    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
    // A01 is the worst block because its first-period count (5) is higher than A02's (1).
    assertEquals("A01", result.getWorstBlock());

    // Block result 0 is the worst block's result; a size of zero means no candidate got past the
    // match filter.
    final Map<Serializable, WiSwapCandidates> matches = result.getBlockResults().get(0).getCandidstesFilteredByMatches();
    assertEquals(0, matches.size());
  }

  // Runs the full strategy over four blocks and checks the scores, the bad blocks, the reshaped
  // impact map and the swap history counts.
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
    String blockImpactScoreBefore = (String) groovyDataProvider.invokeMethod("printBlockImpactScores", null);
    // The score string comes from the Groovy provider's text output, so these asserts depend on
    // its exact wording.
    assertTrue(blockImpactScoreBefore.contains("TOTAL YARD IMPACT SCORE = 19"));

    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();

    String blockImpactScoreAfter = (String) groovyDataProvider.invokeMethod("printBlockImpactScores", null);
    // The total goes from 19 to 20 after solving; the assert holds the solver's result as it
    // stands.
    assertTrue(blockImpactScoreAfter.contains("TOTAL YARD IMPACT SCORE = 20"));

    List<String> badBlockNames = result.getImpactedBlocksNames();
    // Only A01 and A02 count as impacted, although all four blocks have WIs.
    assertEquals(2, badBlockNames.size());
    assertTrue(badBlockNames.contains("A01"));
    assertTrue(badBlockNames.contains("A02"));

    //Results for both blocks should be in completion event
    List<BlockImpactMinimizerBlockResult> completionEvents = result.getBlockResults();
    assertEquals(2, completionEvents.size());

    // The order of block results is fixed: index 0 carries 6 preliminary candidates and index 1
    // carries 3.
    assertEquals(6, result.getBlockResults().get(0).getPrelimSwapCandidates().size());
    assertEquals(3, result.getBlockResults().get(1).getPrelimSwapCandidates().size());

    Map<ValueHolder, List<Map<Serializable, ValueHolder>>> fullImpactMap = result.getResultImpactMap();
    // Map entries are matched on block name, since the iteration order of the result map is not
    // fixed.
    Iterator<Map.Entry<ValueHolder, List<Map<Serializable, ValueHolder>>>> iterator = fullImpactMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<ValueHolder, List<Map<Serializable, ValueHolder>>> valueHolderListEntry = iterator.next();
      String blockName = (String) valueHolderListEntry.getKey().getFieldValue(BinField.ABN_NAME);

      if ("A01".equals(blockName)) {
        List<Map<Serializable, ValueHolder>> sourceBlockTimePeriods = valueHolderListEntry.getValue();
        // Sizes are per period after swaps: A01 goes from 6,4 to 4,5 in its first two periods.
        assertEquals(4, sourceBlockTimePeriods.get(0).size());
        assertEquals(5, sourceBlockTimePeriods.get(1).size());
      }

      if ("A02".equals(blockName)) {
        List<Map<Serializable, ValueHolder>> sourceBlockTimePeriods = valueHolderListEntry.getValue();
        // A02 ends with 4 WIs in both period 0 and period 3, where the input had 5 and 4.
        assertEquals(4, sourceBlockTimePeriods.get(0).size());
        assertEquals(4, sourceBlockTimePeriods.get(3).size());
      }

      if ("A03".equals(blockName)) {
        List<Map<Serializable, ValueHolder>> sourceBlockTimePeriods = valueHolderListEntry.getValue();
        // A03 and A04 take in moved WIs: A03 period 3 goes from 10 to 9, and A04 period 1 from 9
        // to 7.
        assertEquals(4, sourceBlockTimePeriods.get(0).size());
        assertEquals(9, sourceBlockTimePeriods.get(3).size());
      }

      if ("A04".equals(blockName)) {
        List<Map<Serializable, ValueHolder>> sourceBlockTimePeriods = valueHolderListEntry.getValue();
        assertEquals(4, sourceBlockTimePeriods.get(0).size());
        assertEquals(7, sourceBlockTimePeriods.get(1).size());
      }
    }

    // Swap history counts follow the block result order: one for index 1 and two for index 0.
    assertEquals(1, result.getBlockResults().get(1).getNumberOfSwapHistoriesCreated());
    assertEquals(2, result.getBlockResults().get(0).getNumberOfSwapHistoriesCreated());

  }

  // groupCandidatesByBlock merges candidates that share a block name, so the result size equals
  // the number of distinct blocks.
  public void testGroupCandidatesByBlock() {
    GroovyHelper groovyHelper = GroovyHelper.create("extension/system/BlockImpactMinimizerDefaultSolveStrategy.groovy");
    Map<Serializable, WiSwapCandidates> inCandidates = new HashMap<Serializable, WiSwapCandidates>();

    Collection<WiSwapCandidates> result = (Collection<WiSwapCandidates>) groovyHelper.invokeMethod("groupCandidatesByBlock", new Object[]{inCandidates});
    assertTrue("Empty map should result in empty list", result.isEmpty());

    Map<Serializable, ValueHolder> swap1Mappings = new HashMap<Serializable, ValueHolder>();
    WiSwapCandidates candidate1 = (WiSwapCandidates) EasyMock.createMock(WiSwapCandidates.class);
    EasyMock.expect(candidate1.getBlockName()).andStubReturn("BLK1");
    // Only candidates in a block that already has an entry need getCandidates stubbed; candidate2
    // is alone in BLK2 and gets no stub.
    EasyMock.expect(candidate1.getCandidates()).andStubReturn(swap1Mappings);
    EasyMock.replay(candidate1);
    inCandidates.put(1L, candidate1);

    result = (Collection<WiSwapCandidates>) groovyHelper.invokeMethod("groupCandidatesByBlock", new Object[]{inCandidates});
    assertTrue("One entry in map, list size should be 1", result.size() == 1);

    WiSwapCandidates candidate2 = (WiSwapCandidates) EasyMock.createMock(WiSwapCandidates.class);
    EasyMock.expect(candidate2.getBlockName()).andStubReturn("BLK2");
    EasyMock.replay(candidate2);
    inCandidates.put(2L, candidate2);

    result = (Collection<WiSwapCandidates>) groovyHelper.invokeMethod("groupCandidatesByBlock", new Object[]{inCandidates});
    assertTrue("Two entries in map from different blocks, list size should be 2", result.size() == 2);

    Map<Serializable, ValueHolder> swap3Mappings = new HashMap<Serializable, ValueHolder>();
    WiSwapCandidates candidate3 = (WiSwapCandidates) EasyMock.createMock(WiSwapCandidates.class);
    EasyMock.expect(candidate3.getBlockName()).andStubReturn("BLK1");
    EasyMock.expect(candidate3.getCandidates()).andStubReturn(swap3Mappings);
    // The time period is stubbed only for candidate3, the one merged into an existing block.
    EasyMock.expect(candidate3.getTimePeriod()).andStubReturn(1);
    EasyMock.replay(candidate3);

    inCandidates.put(3L, candidate3);

    result = (Collection<WiSwapCandidates>) groovyHelper.invokeMethod("groupCandidatesByBlock", new Object[]{inCandidates});
    assertTrue("Third entry in map with same block as first, list size stays at 2", result.size() == 2);

    // verify only checks expected calls; stubbed calls are not required, so verify passes whether
    // or not the stubs were used.
    EasyMock.verify(candidate1);
    EasyMock.verify(candidate2);
    EasyMock.verify(candidate3);
  }

  // swapWiSwapFields writes each WI's values into the other one, for every listed field.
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
    // The target gets the source's values: sequence 1, offset 3 and move kind VeslDisch.
    targetWI.setFieldValue(MovesField.WI_SEQUENCE, 1L);
    targetWI.setFieldValue(MovesField.WI_PUSHRATE_TIME_OFFSET, 3L);
    EasyMock.expectLastCall();
    targetWI.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslDisch);
    EasyMock.expectLastCall();
    EasyMock.replay(targetWI);

    // perform the set operation
    MetafieldIdList fields = new MetafieldIdList(MovesField.WI_SEQUENCE, MovesField.WI_MOVE_KIND, MovesField.WI_PUSHRATE_TIME_OFFSET);
    Object[] args = new Object[]{sourceWI, targetWI, fields};
    Tuple<FieldChanges, FieldChanges> result = (Tuple<FieldChanges, FieldChanges>) groovyHelper.invokeMethod("swapWiSwapFields", args);

    // one field change for each metafield will be tracked if successful
    assertTrue(result.getFirst().getFieldChangeCount() == fields.getSize());
    assertTrue(result.getSecond().getFieldChangeCount() == fields.getSize());

    EasyMock.verify(sourceWI);
    EasyMock.verify(targetWI);
  }

  // Without the test prefix JUnit 3 does not run this method; it has to be run by hand.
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
    // A new WorkInstruction reads the twin intended fetch flag as FALSE, not null.
    Assert.assertEquals(Boolean.FALSE, targetWi.getFieldValue(MovesField.WI_TWIN_INTENDED_FETCH));

    Object[] params = new Object[]{sourceWi, targetWi, new MetafieldIdList(MovesField.WI_SEQUENCE)};
    // Only WI_SEQUENCE is listed, so the twin fetch flag must stay unchanged on the target.
    groovyObj.invokeMethod("copyWiSwapFields", params);

    Assert.assertNotNull(targetWi.getFieldValue(MovesField.WI_SEQUENCE));
    Assert.assertEquals(Boolean.FALSE, targetWi.getFieldValue(MovesField.WI_TWIN_INTENDED_FETCH));

    // Rerun using swap!
    Tuple<FieldChanges, FieldChanges> tuple = (Tuple<FieldChanges, FieldChanges>) groovyObj.invokeMethod("swapWiSwapFields", params);
    assertNotNull(tuple);
    assertNotNull(tuple.getFirst().getFieldChange(MovesField.WI_SEQUENCE));
    assertNotNull(tuple.getSecond().getFieldChange(MovesField.WI_SEQUENCE));
  }


  // Builds a provider from block to per-period WI counts, gives it a mock solver, and wraps it in
  // the test strategy.
  private IBlockImpactMinimizerSolveStrategy getSolveStrategy(@NotNull Map<String, List<Integer>> inBlockNameToNumWisForPeriod) throws BizViolation {
    IBlockImpactMinimizerDataProvider dataProvider = getTestDataProvider(inBlockNameToNumWisForPeriod);

    AbstractDataProvider baseDataProvider = (AbstractDataProvider) dataProvider;
    baseDataProvider.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

    return getTestSolveStrategy(dataProvider);
  }


  private static Object getUnitMetaFieldDefaultValue(@NotNull MetafieldId inUnitMetafield) {
    return voDefaultUnitValues.getFieldValue(inUnitMetafield);
  }

  // Sets one fixed value and clears the alternate value, so every WI gets the same value, and
  // resets the counter.
  private static void setWIMetaFieldTestValue(@NotNull MetafieldId inWIMetafield, Object inWIMetaFieldValue) {
    voTestWIValues.setFieldValue(inWIMetafield, inWIMetaFieldValue);
    voTestWIValues.setFieldValue(TEST_ALT_VALUE, null);
    voTestValuesCounter = 0;
  }

  // Stores two values for the field so that built WIs can take them in turn; the counter restarts
  // at zero.
  private static void setWIMetaFieldTestValue(@NotNull MetafieldId inWIMetafield, Object inWIMetaFieldValue1, Object inWIMetaFieldValue2) {
    voTestWIValues.setFieldValue(inWIMetafield, inWIMetaFieldValue1);
    voTestWIValues.setFieldValue(TEST_ALT_VALUE, inWIMetaFieldValue2);
    voTestWIValues.setFieldValue(ALTERNATING_FIELD, inWIMetafield);
    voTestValuesCounter = 0;
  }


  // With the unit powered flag set to false on the A02 units, the worst block A01 ends up with no
  // preliminary swap candidates.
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

}
