/*
 * Checks that writing a status string onto four stacks of the candidate block leaves the data
 * provider with no WI or unit swap candidates for the worst block. The test first clears the
 * candidate block's stack statuses, reads the yard key and rebuilds the yard's live positionable
 * cache. It then records a baseline of one WI candidate group holding two candidates and one unit
 * candidate group. Next it writes the status onto the four stacks, flushes, rebuilds the cache
 * again and expects both candidate lists to be empty. Each step runs in its own
 * PersistenceTemplate transaction, and a finally block purges the candidate block's statuses
 * again.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;

import groovy.lang.GroovyObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * Blocks designated as temporary storage
 */
public class BlockImpactMinimizerTempBlockSaTestSuite extends BlockImpactMinimizerBaseTest {
    private static final Logger LOGGER  = Logger.getLogger(BlockImpactMinimizerTempBlockSaTestSuite.class);

    /**
     * Setup this test suite with the JUnit infrastructure and specify
     * the Excel workbook with the test cases.
     *
     * @param inS
     */
    public BlockImpactMinimizerTempBlockSaTestSuite(String inS) {
        super(inS, "testdata/excel/BlockImpactMenWorking.xlsm");
    }

    /**
     * Set inside the first transaction callback and read after it returns to rebuild the cache; it
     * is a field because an anonymous callback cannot assign a local of the enclosing method.
     */
    private Long _yardKey;
    /**
     * Replaced in each query transaction, so the second check uses a provider initialized after
     * the new statuses are in the cache.
     */
    private IBlockImpactMinimizerDataProvider _dataProvider;

    /**
     * Depending on the status of a stack, the code will see a different number of
     * swapped WIs and UFVs.
     */
    public void testTempBlock() throws BizViolation {
        // put stack status on swap-candidate-block.
        // set up some individual stack status chars on stacks of the candidate block
        long tempBlockRow1 = 1;
        long tempBlockRow2 = 3;
        long tempBlockRow3 = 1;
        long tempBlockRow4 = 3;

        long tempBlockCol1 = 1;
        long tempBlockCol2 = 2;
        long tempBlockCol3 = 3;
        long tempBlockCol4 = 4;
        // Rows and columns pair up by number, so the stacks touched are row 1 column 1, row 3
        // column 2, row 1 column 3 and row 3 column 4 of the candidate block.
        performTestForTempBlockStacks(tempBlockRow1,tempBlockCol1,tempBlockRow2,tempBlockCol2,
                tempBlockRow3,tempBlockCol3,tempBlockRow4,tempBlockCol4);
    }

    /**
     * Each row and column pair holds a row index and a column index that locate one stack in the
     * candidate block. The cache has to be rebuilt after the statuses are written and before the
     * provider is queried again, or the new statuses are not seen.
     */
    private void performTestForTempBlockStacks(long inTempBlockRow1, long inTempBlockCol1, long inTempBlockRow2, long inTempBlockCol2,
                                               long inTempBlockRow3, long inTempBlockCol3, long inTempBlockRow4, long inTempBlockCol4) {

        // Purging first keeps statuses left by an earlier run from changing the baseline counts.
        purgeStackStatusesInCandidateBlock();

        try {
            // One template is used for all four transactions, each under the yard 1111 test user
            // context.
            PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
            MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _yardKey = (Long) ContextHelper.getYardKey(ContextHelper.getThreadUserContext());
                }
            });
            // A message in the collector means the transaction reported a problem, so the test
            // stops before it touches the cache.
            assertFalse("testTempBlock(): _yardKey", msg.containsMessage());

            // as part of this test we have to completely rebuild the positionable cache
            // otherwise, our changes to stackStatuses won't take. This is done
            // outside of a persistence template.
            YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);


            msg = pt.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _dataProvider = getBlockImpactAnalyzerDataProvider();
                        _dataProvider.initialize();
                        // refresh the active CHE zones by invoking that method via groovy.
                        GroovyObject groovyDataProvider = (GroovyObject) _dataProvider;
                        // refreshActiveCheZones is called dynamically through GroovyObject with no
                        // arguments, so the cast needs a Groovy-backed provider and throws
                        // ClassCastException otherwise.
                        groovyDataProvider.invokeMethod("refreshActiveCheZones", null );
                        YardTestUtils.findStackBlock(CANDIDATE_BLOCK_NAME);

                        // no temp block stacks yet, so swap candidates are expected.
                        List<WiSwapCandidates> candidateWIs = _dataProvider.getCandidateSwapWisFor(WORST_BLOCK_NAME);
                        // The baseline holds exactly one candidate group for the worst block.
                        assertEquals(1,candidateWIs.size());
                        WiSwapCandidates wiSwapCandidates = candidateWIs.get(0);
                        Map<Serializable, ValueHolder> mapWiSwaps = wiSwapCandidates.getCandidates();

                        // That group maps two keys, so two WI swaps are possible before any stack
                        // gets the status.
                        assertEquals(2, mapWiSwaps.size());


                        List<WiSwapCandidates> candidateUnits = _dataProvider.getCandidateSwapUnitsFor(WORST_BLOCK_NAME);
                        // The unit query yields one group as well, the same count as the WI query.
                        assertEquals(1, candidateUnits.size());


                        wiSwapCandidates = candidateWIs.get(0);
                        mapWiSwaps = wiSwapCandidates.getCandidates();
                        assertEquals(2, mapWiSwaps.size());

                    } catch (BizViolation inBizViolation) {
                        LOGGER.error(inBizViolation.getMessage());
                        // Any BizViolation is logged and then turned into a test failure, not
                        // rethrown.
                        fail(inBizViolation.getMessage());
                    }

                }
            });
            assertFalse("testTempBlock(): 1", msg.containsMessage());

            msg = pt.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {

                    // The row index selects a section of the block and the column index selects a
                    // stack within that section.
                    StackBlock block = StackBlock.findStackBlock(YardTestUtils.getYardBinModel(), CANDIDATE_BLOCK_NAME);
                    YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block,inTempBlockRow1);
                    YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section,inTempBlockCol1);
                    // find-or-create is needed because the purge may have removed the stack's
                    // status row.
                    StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(stack);
                    stackStatus.setStackstatusStatusChars(STACK_STATUS_TEMP_BLOCK_CHARS);

                    section = YardSection.findYardSectionFromBlockAndRowIndex(block,inTempBlockRow2);
                    stack = YardStack.findYardStackFromSectionAndColumnIndex(section,inTempBlockCol2);
                    stackStatus = YardTestUtils.findOrCreateStackStatus(stack);
                    stackStatus.setStackstatusStatusChars(STACK_STATUS_TEMP_BLOCK_CHARS);

                    section = YardSection.findYardSectionFromBlockAndRowIndex(block,inTempBlockRow3);
                    stack = YardStack.findYardStackFromSectionAndColumnIndex(section,inTempBlockCol3);
                    stackStatus = YardTestUtils.findOrCreateStackStatus(stack);
                    stackStatus.setStackstatusStatusChars(STACK_STATUS_TEMP_BLOCK_CHARS);

                    section = YardSection.findYardSectionFromBlockAndRowIndex(block,inTempBlockRow4);
                    stack = YardStack.findYardStackFromSectionAndColumnIndex(section,inTempBlockCol4);
                    stackStatus = YardTestUtils.findOrCreateStackStatus(stack);
                    stackStatus.setStackstatusStatusChars(STACK_STATUS_TEMP_BLOCK_CHARS);

                            // Flushing writes the four status changes to the database before the
                            // cache rebuild, which runs outside this transaction.
                            HibernateApi.getInstance().flush();
                }
            });
            assertFalse("testTempBlock(): stack status", msg.containsMessage());

            // This second rebuild lets the provider see the new statuses.
            YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);


            msg = pt.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        // The provider is fetched, initialized and refreshed again, in the same
                        // order as the baseline.
                        _dataProvider = getBlockImpactAnalyzerDataProvider();

                        GroovyObject groovyDataProvider = (GroovyObject) _dataProvider;

                        _dataProvider.initialize();
                        groovyDataProvider.invokeMethod("refreshActiveCheZones", null );


                        YardTestUtils.findStackBlock(CANDIDATE_BLOCK_NAME);


                        // getCandidateSwapWisFor() should return EMPTY lists. we're using the TEMP BLOCK.
                        List<WiSwapCandidates> candidateWIs = _dataProvider.getCandidateSwapWisFor(WORST_BLOCK_NAME);
                        // With the four stacks marked, no WI candidate group is left for the worst
                        // block.
                        assertEquals(0, candidateWIs.size());

                        List<WiSwapCandidates> candidateUnits = _dataProvider.getCandidateSwapUnitsFor(WORST_BLOCK_NAME);
                        assertEquals(0, candidateUnits.size());
                    } catch (BizViolation inBizViolation) {
                        LOGGER.error(inBizViolation.getMessage());
                        fail(inBizViolation.getMessage());
                    }
                }
            });
            assertFalse("testTempBlock(): 2", msg.containsMessage());

        }
        finally {
            // The finally block clears the statuses even when an assertion fails, so later tests
            // start without them.
            purgeStackStatusesInCandidateBlock();
        }
    }

    /**
     * Finds the candidate block through the yard bin model and purges its stack statuses in a
     * separate transaction, then asserts that no messages came back.
     */
    private void purgeStackStatusesInCandidateBlock() {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                StackBlock block = StackBlock.findStackBlock(YardTestUtils.getYardBinModel(), CANDIDATE_BLOCK_NAME);

                YardTestUtils.purgeStackStatusForBlock(block);
            }
        });
        assertFalse("purgeStackStatusesInCandidateBlock()", msg.containsMessage());
    }

    private final static String WORST_BLOCK_NAME = "01M";
    private final static String CANDIDATE_BLOCK_NAME = "03M";
    /**
     * This string is written unchanged as the status chars of each chosen stack, trailing spaces
     * included.
     */
    private final static String STACK_STATUS_TEMP_BLOCK_CHARS = "X         ";
}
