package com.talbero.yard.business.adjustment;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.spatial.BinField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;

import junit.framework.TestCase;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"unchecked", "rawtypes"})
public class BlockImpactMinimizerSolveStrategySaTestSuite extends TestCase {

  // Static holders shared by every test in this JVM. Values stay set until cleared, so tests that
  // set them reset them to null at the end.
  private static ValueObject voTestUnitValues = new ValueObject("testUnitValues");
  private static ValueObject voDefaultUnitValues = new ValueObject("defaultUnitValues");
  // The default keeps each period map in HashMap insertion order.
  private boolean _forceShuffleEntriesInsidePeriod = false;

  public void testNonEmptyPoolNotPowered() throws BizViolation {
    // Per-period counts are summed per block. A01 totals 5+4+4+4 = 17 and A03 totals 2+1+8+3 = 14,
    // so A01 is expected as the worst block.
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

  public void testNonEmptyPoolNotPoweredButPendingConnectOrder() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

    Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
    expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));
    // Even blocks (A02) get TRUE on the WI field. The unit test value is FALSE.
    setWIMetaFieldTestValue(MovesCompoundField.WI_UFV_WANT_POWERED, Boolean.TRUE);
    setUnitMetaFieldTestValue(UnitField.UFV_WANT_POWERED, Boolean.FALSE);

    // Defaults are set too, because odd blocks such as A01 read the default instead of the test
    // value.
    setWIMetaFieldDefaultValue(MovesCompoundField.WI_UFV_WANT_POWERED, Boolean.TRUE);
    setUnitMetaFieldDefaultValue(UnitField.UFV_WANT_POWERED, Boolean.FALSE);
    IBlockImpactMinimizerSolveStrategy solver = prepareBIMSolveStrategyForWiAndUnitParametersTest(expectedBlocksToWis,
        expectedBlockUnits, MovesCompoundField.WI_UFV_WANT_POWERED, UnitField.UFV_WANT_POWERED, true);
    IBlockImpactMinimizerCompletionEvent result = solver.executeStrategy();
    assertEquals("A01", result.getWorstBlock());
    List<WiSwapCandidates> prelimCandidates = ((BlockImpactMinimizerBlockResult) result.getBlockResults().get(0))
        .getPrelimSwapCandidates();
    // With A02 flagged, no preliminary swap candidates are expected.
    assertEquals(0, prelimCandidates.size());

    // Clears the shared static values so later tests fall back to the parity path.
    setWIMetaFieldTestValue(MovesCompoundField.WI_UFV_WANT_POWERED, null);
    setUnitMetaFieldTestValue(UnitField.UFV_WANT_POWERED, null);
    setWIMetaFieldDefaultValue(MovesCompoundField.WI_UFV_WANT_POWERED, null);
    setUnitMetaFieldDefaultValue(UnitField.UFV_WANT_POWERED, null);
  }

  public void testNonEmptyPoolNotPoweredNoPendingConnectOrder() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));

    Map<String, List<Integer>> expectedBlockUnits = new HashMap<>();
    expectedBlockUnits.put("A02", Arrays.asList(1, 2, 3, 4));
    // The same setup as the pending-connect case but with FALSE throughout, so three preliminary
    // candidates are expected instead of none.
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

  // Builds one entry per block name. The value is a list with one map per time period, in the
  // order of the input list. Each map holds that period's generated objects keyed by gkey. A count
  // of 0 yields an empty map for that period, not a missing one.
  private Map<ValueHolder, List<Map<Serializable, ValueHolder>>> buildDataProviderTestBlockInputMapWithUnitAttributes(
      @NotNull Map<String, List<Integer>> inBlockNameToNumObjectsForPeriod,
      BiConsumer<ValueObject, Long> inVaoDetailsFunction,
      boolean inSetWI, MetafieldId inWiMetafield, MetafieldId inUnitMetafield) {
    // The starting key is random in 1..4999. It is then incremented once per created object across
    // every block and period, so keys stay unique within one built map.
    long objectGKey = ThreadLocalRandom.current().nextInt(1, 5000);
    Map<ValueHolder, List<Map<Serializable, ValueHolder>>> blockImpactMap = new HashMap();

    for (Map.Entry<String, List<Integer>> entrySet : inBlockNameToNumObjectsForPeriod.entrySet()) {
      List<Map<Serializable, ValueHolder>> resultingObjectsToTimePeriods = new ArrayList();

      String block = entrySet.getKey();

      // For "A01" this takes "01" and parses to 1, and "A02" parses to 2. Only the parity is used
      // below: even IDs get the flagged value, odd IDs get the default. A name shorter than two
      // characters throws StringIndexOutOfBoundsException.
      String blockLastChar = block.substring(2);
      int blockIDNumber;
      try {
        blockIDNumber = Integer.parseInt(blockLastChar);
      } catch (NumberFormatException e) {
        // A non-numeric suffix falls back to 0, which is even, so such a block is treated like an
        // even one and gets the flagged value.
        blockIDNumber = 0;
      }

      List<Integer> numObjectsPerTimePeriod = inBlockNameToNumObjectsForPeriod.get(block);
      for (Integer integer : numObjectsPerTimePeriod) {
        int numObjects = integer;
        Map<Serializable, ValueHolder> objects = new HashMap();

        for (int i = 0; i < numObjects; i++) {

          ValueObject objectVao = new ValueObject("test");
          // The caller-supplied filler runs before the metafield is set, so the parity-based value
          // below overwrites anything the filler wrote to the same field.
          inVaoDetailsFunction.accept(objectVao, objectGKey);
          if (inSetWI) {
            if (getWIMetaFieldTestValue(inWiMetafield) != null) {
              // In the WI branch, an even block gets the two-argument test value and an odd block
              // gets the WI default.
              objectVao.setFieldValue(inWiMetafield, blockIDNumber % 2 == 0 ?
                  getWIMetaFieldTestValue(inWiMetafield, true) : getWIMetaFieldDefaultValue(inWiMetafield));
            } else {
              // With no test value set, the field holds the parity itself. For the blocks used
              // here, A02 is true while A01 and A03 are false.
              objectVao.setFieldValue(inWiMetafield, blockIDNumber % 2 == 0);
            }
          } else {
            if (getUnitMetaFieldTestValue(inUnitMetafield) != null) {
              // In the unit branch, an even block gets the unit test value and an odd block gets
              // the unit default.
              objectVao.setFieldValue(inUnitMetafield, blockIDNumber % 2 == 0 ?
                  getUnitMetaFieldTestValue(inUnitMetafield) : getUnitMetaFieldDefaultValue(inUnitMetafield));
            } else {
              objectVao.setFieldValue(inUnitMetafield, blockIDNumber % 2 == 0);
            }
          }

          // The long key is autoboxed to Long, which is what makes it usable as a Serializable map
          // key.
          objects.put(objectGKey, objectVao);
          objectGKey = objectGKey + 1;
        }

        // When false, each period map is added as built. When true, the shuffled result of the map
        // is stored instead.
        if (_forceShuffleEntriesInsidePeriod) {
          resultingObjectsToTimePeriods.add(shuffleMap(objects));
        } else {
          resultingObjectsToTimePeriods.add(objects);
        }
      }

      ValueObject vao = new ValueObject("AbstractBin");
      // The block is keyed by a ValueObject carrying its name and gkey, so lookups elsewhere go by
      // this object rather than by the name string.
      vao.setFieldValue(BinField.ABN_NAME, block);
      vao.setFieldValue(BinField.ABN_GKEY, System.currentTimeMillis());
      blockImpactMap.put(vao, resultingObjectsToTimePeriods);
    }
    return blockImpactMap;
  }

  public void testEmptyPoolWithHazards() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    // A02 has zero objects in every period, so it contributes only empty period maps.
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

  private static void setUnitMetaFieldTestValue(@NotNull MetafieldId inUnitMetafield,
                                                Object inUnitMetaFieldValue) {
    // Writes into the shared static holder. A null value is how tests clear a field after use.
    voTestUnitValues.setFieldValue(inUnitMetafield, inUnitMetaFieldValue);
  }

  private static void setUnitMetaFieldDefaultValue(@NotNull MetafieldId inUnitMetafield,
                                                   Object inUnitMetaFieldValue) {
    voDefaultUnitValues.setFieldValue(inUnitMetafield, inUnitMetaFieldValue);
  }

  public void testEmptyPoolWithoutSparcsStop() throws BizViolation {
    Map<String, List<Integer>> expectedBlocksToWis = new HashMap<>();
    expectedBlocksToWis.put("A01", Arrays.asList(5, 4, 4, 4));
    expectedBlocksToWis.put("A02", Arrays.asList(2, 1, 8, 3));
    // Three blocks here: A01 totals 17, A02 totals 14 and A03 is empty, so A01 remains the worst
    // block.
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

  private static Object getUnitMetaFieldTestValue(@NotNull MetafieldId inUnitMetafield) {
    // A null result means no test value is set, and the builder then falls back to parity.
    return voTestUnitValues.getFieldValue(inUnitMetafield);
  }

}
