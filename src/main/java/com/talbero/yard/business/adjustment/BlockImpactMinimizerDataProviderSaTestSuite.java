/*
 * Checks a block-impact minimizer data provider against a fixed spreadsheet fixture, under two
 * settings for the inventory move-time source. Each test runs its body inside
 * PersistenceTemplate.invoke as a CarinaPersistenceCallback. Inside that body it changes the
 * move-time setting through _helper, calls initialize(), then queries the provider for its full
 * block impact map, for swap candidates per block or for disturbance-move counts per block. A
 * BizViolation is logged and turned into a test failure. After the transaction, each test asserts
 * that the returned MessageCollector holds no messages.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryConfig;

import groovy.lang.GroovyObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * Fixture for block-level swap filtering and disturbance capacity, with one spreadsheet shared by
 * every test. The expected counts below (35 work instructions, 4 candidates, and so on) are tied
 * to the contents of that workbook, so editing it means revisiting every numeric assertion.
 */
@SuppressWarnings({"unchecked"})
public class BlockImpactMinimizerDataProviderSaTestSuite extends BlockImpactMinimizerBaseTest {

    public BlockImpactMinimizerDataProviderSaTestSuite(String inS) {
        // The workbook path goes to the base test together with the JUnit name, and every test
        // method here reads that one dataset.
        super(inS, "testdata/excel/BlockImpactMacroEnabled.xlsm");
    }

    // Runs with the EMT source for initialization, then switches to the push-rate source before
    // querying swap candidates for blocks 03M, 01M and 02M.
    public void testDataProviderFiltering() throws BizViolation {
        // The template is built with the test user context at the fixture yard. invoke() runs the
        // callback in a transaction and returns the messages gathered during it, which are checked
        // at the end of the test.
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {

                    IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
                    // The EMT source is set before initialize(), and the full-map count of 35
                    // below is checked under that setting.
                    _helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "QUAY_COMMANDER_EMT");
                    dataProvider.initialize();
                    Map<ValueHolder, List<Map<Serializable, ValueHolder>>> fullBlockImpactMap = dataProvider.getFullBlockImpactMap();
                    // The provider is handled as a Groovy object so its map-dump method can be
                    // called dynamically. The cast throws ClassCastException if the returned
                    // provider is not a GroovyObject.
                    GroovyObject groovyDataProvider = (GroovyObject) dataProvider;
                    // invokeMethod with null arguments calls printBlockInputMap with no
                    // parameters. Its text is only used as the assertion message, so a wrong count
                    // prints the whole input map.
                    String blockImpactMapString = (String) groovyDataProvider.invokeMethod("printBlockInputMap", null);
                    // The three-argument assertEquals takes (message, expected, actual). Here 35
                    // is the total number of work instructions summed over every block in the full
                    // map.
                    assertEquals(blockImpactMapString, 35, BlockImpactMinimizerTestUtils.getNumberOfWorkInstructions(fullBlockImpactMap));

                    // This switch happens after initialize() and after the full-map check. The
                    // candidate lookups below therefore run with the push-rate source in place, on
                    // a provider that was initialized under EMT.
                    _helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "GLOBAL_PUSH_RATE_TIME");
                    List<WiSwapCandidates> candidtes = dataProvider.getCandidateSwapWisFor("03M");
                    // Block 03M has no swap candidates, so the containsBlocks check on the next
                    // line holds as long as this count stays at zero.
                    assertEquals(0, BlockImpactMinimizerTestUtils.getNumberOfWorkInstructions(candidtes));
                    assertFalse(BlockImpactMinimizerTestUtils.containsBlocks(candidtes, Collections.singletonList("01M")));

                    List<WiSwapCandidates> candidtes1 = dataProvider.getCandidateSwapWisFor("01M");
                    // For 01M the candidates hold 4 work instructions, and at least one of them
                    // comes from block 03M.
                    assertEquals(4, BlockImpactMinimizerTestUtils.getNumberOfWorkInstructions(candidtes1));
                    assertTrue(BlockImpactMinimizerTestUtils.containsBlocks(candidtes1, Collections.singletonList("03M")));

                    List<WiSwapCandidates> candidates = dataProvider.getCandidateSwapWisFor("02M");
                    // The candidate log string is passed as the failure message, so a mismatch
                    // shows which work instructions were offered for 02M.
                    assertEquals(BlockImpactMinimizerTestUtils.getCandidateLogString(candidates), 4, BlockImpactMinimizerTestUtils.getNumberOfWorkInstructions(candidates));
                    assertTrue(BlockImpactMinimizerTestUtils.containsBlocks(candidates, Collections.singletonList("03M")));
                } catch (BizViolation inBizViolation) {
                    // The violation is logged before fail() so that its message also reaches the
                    // log output.
                    LOGGER.error(inBizViolation.getMessage());
                    fail(inBizViolation.getMessage());
                }
            }
        });
        // Besides the assertions inside the callback, the transaction must not have collected any
        // messages. The label reuses the first test's name.
        assertFalse("testDataProviderFiltering", msg.containsMessage());
    }

    // Repeats the filtering sequence, but selects the push-rate source before initialize() and
    // expects 33 work instructions in the full map.
    public void notestDataProviderFilteringPRTG() throws BizViolation {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {

                    IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
                    _helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "GLOBAL_PUSH_RATE_TIME");
                    dataProvider.initialize();
                    Map<ValueHolder, List<Map<Serializable, ValueHolder>>> fullBlockImpactMap = dataProvider.getFullBlockImpactMap();
                    GroovyObject groovyDataProvider = (GroovyObject) dataProvider;
                    String blockImpactMapString = (String) groovyDataProvider.invokeMethod("printBlockInputMap", null);
                    assertEquals(blockImpactMapString, 33, BlockImpactMinimizerTestUtils.getNumberOfWorkInstructions(fullBlockImpactMap));

                    List<WiSwapCandidates> candidates = dataProvider.getCandidateSwapWisFor("03M");
                    assertEquals(0, BlockImpactMinimizerTestUtils.getNumberOfWorkInstructions(candidates));
                    assertFalse(BlockImpactMinimizerTestUtils.containsBlocks(candidates, Collections.singletonList("01M")));

                    List<WiSwapCandidates> candidtes = dataProvider.getCandidateSwapWisFor("01M");
                    assertEquals(4, BlockImpactMinimizerTestUtils.getNumberOfWorkInstructions(candidtes));
                    assertTrue(BlockImpactMinimizerTestUtils.containsBlocks(candidtes, Collections.singletonList("03M")));

                    List<WiSwapCandidates> candidates1 = dataProvider.getCandidateSwapWisFor("02M");
                    assertEquals(BlockImpactMinimizerTestUtils.getCandidateLogString(candidates1), 4, BlockImpactMinimizerTestUtils.getNumberOfWorkInstructions(candidates1));
                    assertTrue(BlockImpactMinimizerTestUtils.containsBlocks(candidates1, Collections.singletonList("03M")));
                } catch (BizViolation inBizViolation) {
                    LOGGER.error(inBizViolation.getMessage());
                    fail(inBizViolation.getMessage());
                }
            }
        });
        assertFalse("testDataProviderFiltering", msg.containsMessage());
    }

    /**
     * This is a test that asserts if no eligible wis are filtered PRTG dataSOurce should provide same results as EMT
     */
    public void testDataProviderFilteringPRTGSameAsEMT() throws BizViolation {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {

                    IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
                    _helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "GLOBAL_PUSH_RATE_TIME");
                    dataProvider.initialize();
                    Map<ValueHolder, List<Map<Serializable, ValueHolder>>> fullBlockImpactMap = dataProvider.getFullBlockImpactMap();
                    GroovyObject groovyDataProvider = (GroovyObject) dataProvider;
                    String blockImpactMapString = (String) groovyDataProvider.invokeMethod("printBlockInputMap", null);
                    // This is the same figure the EMT-initialized test checks. A change here means
                    // the push-rate source is filtering out work instructions from this dataset.
                    assertEquals(blockImpactMapString, 35, BlockImpactMinimizerTestUtils.getNumberOfWorkInstructions(fullBlockImpactMap));

                    List<WiSwapCandidates> candidtes = dataProvider.getCandidateSwapWisFor("03M");
                    assertEquals(0, BlockImpactMinimizerTestUtils.getNumberOfWorkInstructions(candidtes));
                    assertFalse(BlockImpactMinimizerTestUtils.containsBlocks(candidtes, Collections.singletonList("01M")));

                    List<WiSwapCandidates> candidtes1 = dataProvider.getCandidateSwapWisFor("01M");
                    assertEquals(4, BlockImpactMinimizerTestUtils.getNumberOfWorkInstructions(candidtes1));
                    assertTrue(BlockImpactMinimizerTestUtils.containsBlocks(candidtes1, Collections.singletonList("03M")));

                    List<WiSwapCandidates> candidates = dataProvider.getCandidateSwapWisFor("02M");
                    assertEquals(BlockImpactMinimizerTestUtils.getCandidateLogString(candidates), 4, BlockImpactMinimizerTestUtils.getNumberOfWorkInstructions(candidates));
                    assertTrue(BlockImpactMinimizerTestUtils.containsBlocks(candidates, Collections.singletonList("03M")));
                } catch (BizViolation inBizViolation) {
                    LOGGER.error(inBizViolation.getMessage());
                    fail(inBizViolation.getMessage());
                }
            }
        });
        assertFalse("testDataProviderFiltering", msg.containsMessage());
    }

    // Checks per-block disturbance-move capacity after initializing with the EMT source.
    public void testDataProviderFindDisturbanceMovesABlockCanAccept() throws BizViolation {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {

                    IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
                    _helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "QUAY_COMMANDER_EMT");
                    dataProvider.initialize();
                    // The expected values are 01M → 0, 02M → 2, 03M → 1 and 04M → 0.
                    assertEquals("Block 01M should have 0 available disturbance moves ", 0, dataProvider.getNumberDisturbanceMovesForBlock("01M"));
                    assertEquals("Block 02M should have 2 available disturbance moves ", 2, dataProvider.getNumberDisturbanceMovesForBlock("02M"));
                    assertEquals("Block 03M should have 1 available disturbance moves ", 1, dataProvider.getNumberDisturbanceMovesForBlock("03M"));
                    assertEquals("Block 04M should have 0 available disturbance moves ", 0, dataProvider.getNumberDisturbanceMovesForBlock("04M"));
                    // The block name "xxx" matches no block in the fixture, and the provider is
                    // expected to return 0 for it rather than throw a BizViolation.
                    assertEquals("Block xxx should have 0 available disturbance moves ", 0, dataProvider.getNumberDisturbanceMovesForBlock("xxx"));
                } catch (BizViolation inBizViolation) {
                    LOGGER.error(inBizViolation.getMessage());
                    fail(inBizViolation.getMessage());
                }
            }
        });
        assertFalse("testDataProviderFindDisturbanceMovesABlockCanAccept", msg.containsMessage());
    }

    // Same disturbance expectations as the EMT test, with the push-rate source set before
    // initialize(). Identical numbers show that the move-time source does not change disturbance
    // capacity for this dataset.
    public void testDataProviderFindDisturbanceMovesABlockCanAcceptPRTG() throws BizViolation {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {

                    IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
                    _helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "GLOBAL_PUSH_RATE_TIME");
                    dataProvider.initialize();
                    assertEquals("Block 01M should have 0 available disturbance moves ", 0, dataProvider.getNumberDisturbanceMovesForBlock("01M"));
                    assertEquals("Block 02M should have 2 available disturbance moves ", 2, dataProvider.getNumberDisturbanceMovesForBlock("02M"));
                    assertEquals("Block 03M should have 1 available disturbance moves ", 1, dataProvider.getNumberDisturbanceMovesForBlock("03M"));
                    assertEquals("Block 04M should have 0 available disturbance moves ", 0, dataProvider.getNumberDisturbanceMovesForBlock("04M"));
                    assertEquals("Block xxx should have 0 available disturbance moves ", 0, dataProvider.getNumberDisturbanceMovesForBlock("xxx"));
                } catch (BizViolation inBizViolation) {
                    LOGGER.error(inBizViolation.getMessage());
                    fail(inBizViolation.getMessage());
                }
            }
        });
        assertFalse("testDataProviderFindDisturbanceMovesABlockCanAccept", msg.containsMessage());
    }


    // One static logger is shared by the anonymous callbacks, which use it to record a
    // BizViolation before failing the test.
    private static final Logger LOGGER = Logger.getLogger(BlockImpactMinimizerDataProviderSaTestSuite.class);
}
