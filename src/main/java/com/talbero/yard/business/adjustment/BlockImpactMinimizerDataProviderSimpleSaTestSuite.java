package com.talbero.yard.business.adjustment;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;

import groovy.lang.GroovyObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Junit test suite for BlockImpactMinimizerDataProvider, which focuses on testing utility methods used in controller methods (simple sa).
 */
public class BlockImpactMinimizerDataProviderSimpleSaTestSuite extends TestCase
{

  /**
   * Stuff the Map of WI->ValueHolder with any old ValueHolder object.  The ValueHolder keys define the order of work instructions,
   * so other than that the values really are irrelevant.  Our particular test cases do better if we return the same ValueHolder for
   * each key that we put in.  So that is one less detail we need to keep track of.
   */
  private static final ValueObject FAKE_VALUE_HOLDER = new ValueObject(null);

  /**
   * The order of currently available "WI sort criteria" constants.  Our test class has only these ordered values to tell which
   * order value is "first".
   */
  static final int MOST_REHANDLES_FIRST = 0;
  /**
   * These values are the sort criteria codes passed in the criteria list, and each one is the
   * previous plus one. They must keep the same numbering the provider uses, or every case below
   * would sort by the wrong criterion.
   */
  static final int FEWEST_REHANDLES_FIRST = MOST_REHANDLES_FIRST + 1;
  static final int HIGHEST_TIER_FIRST = FEWEST_REHANDLES_FIRST + 1;
  static final int LOWEST_TIER_FIRST = HIGHEST_TIER_FIRST + 1;
  static final int GROUND_TIER_FIRST = LOWEST_TIER_FIRST + 1;
  static final int GROUND_TIER_LAST = GROUND_TIER_FIRST + 1;

  /**
   * The keys are Long, not Integer, because testDataProviderWiSortingOrderExplanation builds its
   * work instruction keys from a long loop. A Long 1 does not equal an Integer 1 as a map key, so
   * lookups between the maps would miss.
   */
  private static final Serializable CONTAINER_1_G_KEY = 1l;
  private static final Serializable CONTAINER_2_G_KEY = 2l;
  private static final Serializable CONTAINER_3_G_KEY = 3l;
  private static final Serializable CONTAINER_4_G_KEY = 4l;

  /**
   * We need to be able to access our data provider's map of "wi->order vh".  If we generate data for any group of tiers, no random factor should
   * impact the sort order---this provides a repeatable, known starting "wi order" map.
   */
  private static final Map<Serializable, ValueHolder> CONTAINER_ORDER_MAP = new LinkedHashMap<>();

  static {
    // Every key shares one value, so only key order matters. The LinkedHashMap keeps the starting
    // order fixed at 1, 2, 3, 4, which makes each sorted result repeatable.
    CONTAINER_ORDER_MAP.put(CONTAINER_1_G_KEY, FAKE_VALUE_HOLDER);
    CONTAINER_ORDER_MAP.put(CONTAINER_2_G_KEY, FAKE_VALUE_HOLDER);
    CONTAINER_ORDER_MAP.put(CONTAINER_3_G_KEY, FAKE_VALUE_HOLDER);
    CONTAINER_ORDER_MAP.put(CONTAINER_4_G_KEY, FAKE_VALUE_HOLDER);
  }


  @SuppressWarnings("unchecked")
  public void testDataProviderWiSorting() throws BizViolation
  {
    IBlockImpactMinimizerDataProvider dataProvider = BlockImpactMinimizerTestUtils.createTestDataProvider();
    // A fresh provider has no impact map, so the sort result depends only on the maps passed in.
    assertNull(dataProvider.getFullBlockImpactMap());

    Map<Serializable, Integer[]> rehandlesTierMap = new LinkedHashMap<>();

    Object[] args;
    Map<Serializable, ValueHolder> sortedContainerOrderMap;
    GroovyObject groovyObject = (GroovyObject) dataProvider;


    // case 1: sorting by rehandles only
    // a) most rehandles first (container 4 has the most so it should be first in the sorted map)
    rehandlesTierMap.put(CONTAINER_1_G_KEY, new Integer[]{1, 1});
    // Each array is {rehandles, tier}. The first slot drives the rehandle criteria and the second
    // slot drives the tier criteria.
    rehandlesTierMap.put(CONTAINER_2_G_KEY, new Integer[]{2, 1});
    rehandlesTierMap.put(CONTAINER_3_G_KEY, new Integer[]{3, 1});
    rehandlesTierMap.put(CONTAINER_4_G_KEY, new Integer[]{4, 1});
    args = new Object[]{rehandlesTierMap, Arrays.asList(MOST_REHANDLES_FIRST), CONTAINER_ORDER_MAP};
    // The test hook is reached by name through Groovy dispatch. Renaming it on the provider fails
    // only at run time, with a missing method error, not at compile time.
    sortedContainerOrderMap = (Map<Serializable, ValueHolder>) groovyObject.invokeMethod("testsortWIsByRehandlesAndTier", args);
    // Positional checks through keySet().toArray() work only because the returned map keeps its
    // sorted order as iteration order.
    assertEquals(CONTAINER_4_G_KEY, sortedContainerOrderMap.keySet().toArray()[0]);
    assertEquals(CONTAINER_3_G_KEY, sortedContainerOrderMap.keySet().toArray()[1]);
    assertEquals(CONTAINER_2_G_KEY, sortedContainerOrderMap.keySet().toArray()[2]);
    assertEquals(CONTAINER_1_G_KEY, sortedContainerOrderMap.keySet().toArray()[3]);

    // b) fewest rehandles first (tier remains the same for all; container 4 has the fewest)
    rehandlesTierMap.put(CONTAINER_1_G_KEY, new Integer[]{4, 1});
    // Reusing the map is fine here because all four keys are overwritten, so no earlier value
    // carries over.
    rehandlesTierMap.put(CONTAINER_2_G_KEY, new Integer[]{3, 1});
    rehandlesTierMap.put(CONTAINER_3_G_KEY, new Integer[]{2, 1});
    rehandlesTierMap.put(CONTAINER_4_G_KEY, new Integer[]{1, 1});
    args = new Object[]{rehandlesTierMap, Arrays.asList(FEWEST_REHANDLES_FIRST), CONTAINER_ORDER_MAP};
    sortedContainerOrderMap = (Map<Serializable, ValueHolder>) groovyObject.invokeMethod("testsortWIsByRehandlesAndTier", args);
    assertEquals(CONTAINER_4_G_KEY, sortedContainerOrderMap.keySet().toArray()[0]);
    assertEquals(CONTAINER_3_G_KEY, sortedContainerOrderMap.keySet().toArray()[1]);
    assertEquals(CONTAINER_2_G_KEY, sortedContainerOrderMap.keySet().toArray()[2]);
    assertEquals(CONTAINER_1_G_KEY, sortedContainerOrderMap.keySet().toArray()[3]);


    // case 2: sorting by tier only
    // a) test that we are sorting by tier (container 4 has the highest tier so it should be first in the sorted map)
    //    NOTE: since we are sorting by tier we put zeroes in the rehandles array.
    rehandlesTierMap.put(CONTAINER_1_G_KEY, new Integer[]{0, 1});
    rehandlesTierMap.put(CONTAINER_2_G_KEY, new Integer[]{0, 2});
    rehandlesTierMap.put(CONTAINER_3_G_KEY, new Integer[]{0, 3});
    rehandlesTierMap.put(CONTAINER_4_G_KEY, new Integer[]{0, 4});
    args = new Object[]{rehandlesTierMap, Arrays.asList(HIGHEST_TIER_FIRST), CONTAINER_ORDER_MAP};
    sortedContainerOrderMap = (Map<Serializable, ValueHolder>) groovyObject.invokeMethod("testsortWIsByRehandlesAndTier", args);
    assertEquals(CONTAINER_4_G_KEY, sortedContainerOrderMap.keySet().toArray()[0]);
    assertEquals(CONTAINER_3_G_KEY, sortedContainerOrderMap.keySet().toArray()[1]);
    assertEquals(CONTAINER_2_G_KEY, sortedContainerOrderMap.keySet().toArray()[2]);
    assertEquals(CONTAINER_1_G_KEY, sortedContainerOrderMap.keySet().toArray()[3]);

    // b) make sure that we accurately sort by tier when we are sorting from lowest tier to highest
    rehandlesTierMap.put(CONTAINER_1_G_KEY, new Integer[]{0, 4});
    rehandlesTierMap.put(CONTAINER_2_G_KEY, new Integer[]{0, 3});
    rehandlesTierMap.put(CONTAINER_3_G_KEY, new Integer[]{0, 2});
    rehandlesTierMap.put(CONTAINER_4_G_KEY, new Integer[]{0, 1});
    args = new Object[]{rehandlesTierMap, Arrays.asList(LOWEST_TIER_FIRST), CONTAINER_ORDER_MAP};
    sortedContainerOrderMap = (Map<Serializable, ValueHolder>) groovyObject.invokeMethod("testsortWIsByRehandlesAndTier", args);
    assertEquals(CONTAINER_4_G_KEY, sortedContainerOrderMap.keySet().toArray()[0]);
    assertEquals(CONTAINER_3_G_KEY, sortedContainerOrderMap.keySet().toArray()[1]);
    assertEquals(CONTAINER_2_G_KEY, sortedContainerOrderMap.keySet().toArray()[2]);
    assertEquals(CONTAINER_1_G_KEY, sortedContainerOrderMap.keySet().toArray()[3]);

    // c) ground tier first: container 4 sits on the ground tier, so it should come first
    rehandlesTierMap.put(CONTAINER_1_G_KEY, new Integer[]{0, 4});
    rehandlesTierMap.put(CONTAINER_2_G_KEY, new Integer[]{0, 3});
    rehandlesTierMap.put(CONTAINER_3_G_KEY, new Integer[]{0, 2});
    rehandlesTierMap.put(CONTAINER_4_G_KEY, new Integer[]{0, 1});
    args = new Object[]{rehandlesTierMap, Arrays.asList(GROUND_TIER_FIRST), CONTAINER_ORDER_MAP};
    sortedContainerOrderMap = (Map<Serializable, ValueHolder>) groovyObject.invokeMethod("testsortWIsByRehandlesAndTier", args);
    // Tier 1 counts as the ground tier. Only the first position is checked because the order of
    // the other three is not pinned down by this criterion alone.
    assertEquals(CONTAINER_4_G_KEY, sortedContainerOrderMap.keySet().toArray()[0]);


    // d) ground tier last: container 4 sits on the ground tier, so it should come last
    rehandlesTierMap.put(CONTAINER_1_G_KEY, new Integer[]{0, 4});
    rehandlesTierMap.put(CONTAINER_2_G_KEY, new Integer[]{0, 3});
    rehandlesTierMap.put(CONTAINER_3_G_KEY, new Integer[]{0, 2});
    rehandlesTierMap.put(CONTAINER_4_G_KEY, new Integer[]{0, 1});
    args = new Object[]{rehandlesTierMap, Arrays.asList(GROUND_TIER_LAST), CONTAINER_ORDER_MAP};
    sortedContainerOrderMap = (Map<Serializable, ValueHolder>) groovyObject.invokeMethod("testsortWIsByRehandlesAndTier", args);
    // Index 3 is the last of the four entries.
    assertEquals(CONTAINER_4_G_KEY, sortedContainerOrderMap.keySet().toArray()[3]);


    // case 3: most rehandles first, with a tier criterion to break ties
    // a) containers 3 and 4 tie on rehandles; ground tier first puts container 4 ahead of container 3
    rehandlesTierMap.put(CONTAINER_1_G_KEY, new Integer[]{0, 4});
    rehandlesTierMap.put(CONTAINER_2_G_KEY, new Integer[]{1, 3});
    rehandlesTierMap.put(CONTAINER_3_G_KEY, new Integer[]{2, 2});
    rehandlesTierMap.put(CONTAINER_4_G_KEY, new Integer[]{2, 1});
    // Criteria apply in list order, and the second one is used only when the first gives a tie.
    // Containers 3 and 4 both have 2 rehandles, and container 4 is on tier 1, so it goes first.
    args = new Object[]{rehandlesTierMap, Arrays.asList(MOST_REHANDLES_FIRST, GROUND_TIER_FIRST), CONTAINER_ORDER_MAP};
    sortedContainerOrderMap = (Map<Serializable, ValueHolder>) groovyObject.invokeMethod("testsortWIsByRehandlesAndTier", args);
    assertEquals(CONTAINER_4_G_KEY, sortedContainerOrderMap.keySet().toArray()[0]);
    assertEquals(CONTAINER_3_G_KEY, sortedContainerOrderMap.keySet().toArray()[1]);
    assertEquals(CONTAINER_2_G_KEY, sortedContainerOrderMap.keySet().toArray()[2]);
    assertEquals(CONTAINER_1_G_KEY, sortedContainerOrderMap.keySet().toArray()[3]);

    // b) same tie at rehandles level; ground tier last puts container 3 ahead of container 4
    rehandlesTierMap.put(CONTAINER_1_G_KEY, new Integer[]{0, 4});
    rehandlesTierMap.put(CONTAINER_2_G_KEY, new Integer[]{1, 3});
    rehandlesTierMap.put(CONTAINER_3_G_KEY, new Integer[]{2, 2});
    rehandlesTierMap.put(CONTAINER_4_G_KEY, new Integer[]{2, 1});
    args = new Object[]{rehandlesTierMap, Arrays.asList(MOST_REHANDLES_FIRST, GROUND_TIER_LAST), CONTAINER_ORDER_MAP};
    sortedContainerOrderMap = (Map<Serializable, ValueHolder>) groovyObject.invokeMethod("testsortWIsByRehandlesAndTier", args);
    // Expected order is 3, 4, 2, 1: rehandle counts are 2, 2, 1, 0, and the tie between 3 and 4 is
    // broken by moving the ground tier container (4) after container 3.
    assertEquals(CONTAINER_3_G_KEY, sortedContainerOrderMap.keySet().toArray()[0]);
    assertEquals(CONTAINER_4_G_KEY, sortedContainerOrderMap.keySet().toArray()[1]);
    assertEquals(CONTAINER_2_G_KEY, sortedContainerOrderMap.keySet().toArray()[2]);
    assertEquals(CONTAINER_1_G_KEY, sortedContainerOrderMap.keySet().toArray()[3]);

  }

  @SuppressWarnings("unchecked")
  public void testDataProviderWiSortingOrderExplanation() throws BizViolation
  {

    IBlockImpactMinimizerDataProvider dataProvider = BlockImpactMinimizerTestUtils.createTestDataProvider();
    assertNull(dataProvider.getFullBlockImpactMap());

    GroovyObject groovyObject = (GroovyObject) dataProvider;


    // the test data: use a tie on the first sort criterion and make sure the resulting order is properly "explained"

    Map<Serializable, Integer[]> rehandlesTierMap = new LinkedHashMap<>();
    rehandlesTierMap.put(CONTAINER_1_G_KEY, new Integer[]{0, 4});
    rehandlesTierMap.put(CONTAINER_2_G_KEY, new Integer[]{1, 3});
    rehandlesTierMap.put(CONTAINER_3_G_KEY, new Integer[]{2, 2});
    rehandlesTierMap.put(CONTAINER_4_G_KEY, new Integer[]{2, 1});

    List<Integer> sortOrder = Arrays.asList(MOST_REHANDLES_FIRST, GROUND_TIER_LAST);

    Map<Serializable, ValueHolder> containerValueObjects = new LinkedHashMap<>();
    for (long gkey = 1l; gkey <= 4l; gkey++) {
      ValueObject containerValueObject = new ValueObject("WorkInstruction");
      containerValueObject.setPrimaryKeyField(MovesField.WI_GKEY);
      containerValueObject.setEntityPrimaryKey(gkey);
      containerValueObject.setFieldValue(MovesField.WI_GKEY, (Serializable) gkey);
      // Each sequence is unique, so no two work instructions look identical to the explanation
      // text.
      containerValueObject.setFieldValue(MovesField.WI_SEQUENCE, (Serializable) gkey); // assign unique sequence value
      // The id is padded to seven digits, for example gkey 3 gives TEST0000003, which is the form
      // the regular expressions below look for.
      String eqid = String.format("TEST%07d", gkey);
      containerValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID, eqid);
      containerValueObjects.put(gkey, containerValueObject);
    }

    Object[] args = new Object[]{rehandlesTierMap, sortOrder, containerValueObjects};
    Map<Serializable, ValueHolder> sortedContainerOrderMap = (Map<Serializable, ValueHolder>)
        groovyObject.invokeMethod("testsortWIsByRehandlesAndTier", args);

    // The explanation hook takes the sorted map first and the rehandles map last. This is a
    // different argument order from the sort hook.
    args = new Object[]{sortedContainerOrderMap, sortOrder, rehandlesTierMap};
    List<String> explainedSortOrder = (List<String>) groovyObject.invokeMethod("testGetExplainedSortOrder", args);

    // one explanation per adjacent pair of containers in the sorted order; instead of testing the strings exactly,
    // we verify that each names both containers of its pair.
    assertTrue(explainedSortOrder.size() == 3);

    // The expected pairs follow the sorted order 3, 4, 2, 1 from case 3 b. Four containers give
    // three adjacent pairs, and each string must name the earlier container before the later one.
    assertTrue(explainedSortOrder.get(0).matches(".*TEST0000003.*TEST0000004.*"));
    assertTrue(explainedSortOrder.get(1).matches(".*TEST0000004.*TEST0000002.*"));
    assertTrue(explainedSortOrder.get(2).matches(".*TEST0000002.*TEST0000001.*"));
  }

  /**
   * This test ensures that we handle input as intended by our routine which explains the sort order of candidate data.  Namely, if
   * impact data is not yet generated (so we have no rehandles/tier information), then we expect there to be no explanatory sort text returned.
   */
  @SuppressWarnings("unchecked")
  public void testGetExplainedSortOrderPreConditions()
  {
    IBlockImpactMinimizerDataProvider dataProvider = BlockImpactMinimizerTestUtils.createTestDataProvider();
    GroovyObject groovyObject = (GroovyObject) dataProvider;
    List<Integer> sortOrder = Arrays.asList(MOST_REHANDLES_FIRST, GROUND_TIER_LAST);
    Long fakeWiGkey1 = 1l;
    Long fakeWiGkey2 = 2l;
    Object[] args;
    List<String> explainedSortOrder;
    // A HashMap is enough here because no order is asserted.
    Map<Serializable, ValueHolder> wiToVhMap = new HashMap<>();
    wiToVhMap.put(fakeWiGkey1, new ValueObject("test"));
    Map<Serializable, Integer[]> rehandlesTierMap = new HashMap<>();
    args = new Object[]{wiToVhMap, sortOrder, rehandlesTierMap};
    explainedSortOrder = (List<String>) groovyObject.invokeMethod("testGetExplainedSortOrder", args);
    // With no rehandles or tier data at all, no explanation is produced, even when there are work
    // instructions.
    assertTrue(explainedSortOrder.isEmpty());

    // The args array still holds references to the same two maps, so the changes made here are
    // seen by the next call without rebuilding args.
    wiToVhMap.put(fakeWiGkey2, new ValueObject("test2"));
    explainedSortOrder = (List<String>) groovyObject.invokeMethod("testGetExplainedSortOrder", args);
    // Two work instructions but still no rehandles or tier data: the result is still empty, so
    // having a pair alone is not enough.
    assertTrue(explainedSortOrder.isEmpty());

    rehandlesTierMap.put(fakeWiGkey1, new Integer[]{1, 2});
    rehandlesTierMap.put(fakeWiGkey2, new Integer[]{3, 4});
    explainedSortOrder = (List<String>) groovyObject.invokeMethod("testGetExplainedSortOrder", args);
    // Once both work instructions have {rehandles, tier} data, at least one explanation is
    // expected.
    assertFalse(explainedSortOrder.isEmpty());
  }

  /**
   * Checks that the input map itself is returned while there is no rehandles/tier information for its work instructions,
   * and that a resorted map is returned once that information is present.
   */
  @SuppressWarnings("unchecked")
  public void testSortWIsByRehandlesAndTierWithCandidateData()
  {
    IBlockImpactMinimizerDataProvider dataProvider = BlockImpactMinimizerTestUtils.createTestDataProvider();
    GroovyObject groovyObject = (GroovyObject) dataProvider;
    List<Integer> sortOrder = Arrays.asList(MOST_REHANDLES_FIRST, GROUND_TIER_LAST);
    Long fakeWiGkey1 = 1l;
    Long fakeWiGkey2 = 2l;
    Object[] args;
    Map<Serializable, ValueHolder> retVal;
    Map<Serializable, ValueHolder> wiToVhMap = new HashMap<>();
    wiToVhMap.put(fakeWiGkey1, new ValueObject("test"));
    Map<Serializable, Integer[]> rehandlesTierMap = new HashMap<>();
    args = new Object[]{wiToVhMap, sortOrder, rehandlesTierMap};
    retVal = (Map<Serializable, ValueHolder>) groovyObject.invokeMethod("testSortWIsByRehandlesAndTierWithCandidateData", args);
    // Without rehandles or tier data the method returns the very same map object it was given, not
    // a copy.
    assertSame(retVal, wiToVhMap);

    wiToVhMap.put(fakeWiGkey2, new ValueObject("test2"));
    retVal = (Map<Serializable, ValueHolder>) groovyObject.invokeMethod("testSortWIsByRehandlesAndTierWithCandidateData", args);
    assertSame(retVal, wiToVhMap);

    rehandlesTierMap.put(fakeWiGkey1, new Integer[]{1, 2});
    rehandlesTierMap.put(fakeWiGkey2, new Integer[]{3, 4});
    retVal = (Map<Serializable, ValueHolder>) groovyObject.invokeMethod("testSortWIsByRehandlesAndTierWithCandidateData", args);
    // With data for every work instruction, a different, resorted map object is returned.
    assertNotSame(retVal, wiToVhMap);
  }

}
