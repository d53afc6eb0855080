/*
 * Checks that the block impact data provider's swap-candidate lookups for the worst block react to
 * men-working flags on stacks in the candidate block. One test drives a single helper that runs a
 * fixed sequence of transactions. It purges stack statuses, reads the yard key, and queries
 * candidates before any flag is set. It then flags two stacks, queries again, and queries once
 * more with a function that lets moves cross men working. Candidate-block statuses are purged both
 * before and after the run. The anonymous callbacks pass results out through the `_yardKey` and
 * `_dataProvider` fields, because Java does not let them assign the caller's local variables.
 */
package com.talbero.yard.business.adjustment;

import com.google.common.base.Function;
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

import org.apache.log4j.Logger;

public class BlockImpactMinimizerMenWorkingSaTestSuite extends BlockImpactMinimizerBaseTest {
	
    /**
     * Set inside the first transaction from the thread's user context. Each later call that
     * rebuilds the live positionable cache uses it.
     */
    private Long							_yardKey;
	/**
	 * Replaced in each query transaction, so every phase works with a newly fetched and
	 * initialized provider instead of state left from the previous phase.
	 */
	private IBlockImpactMinimizerDataProvider _dataProvider;
	
	/**
	 * Candidates are always requested for this block. The men-working flags are set only in the
	 * candidate block.
	 */
	private static final String WORST_BLOCK_NAME = "01M";
	private static final String CANDIDATE_BLOCK_NAME = "03M";
	
	/** Three spaces, the men working flag (M), and six spaces for the other flags */
	private static final String STACK_STATUS_MEN_WORKING_CHARS = "   M      ";

	/**
	 * Identifies the Excel block impact data spreadsheet.
	 *
	 */
	public BlockImpactMinimizerMenWorkingSaTestSuite (String inS) {
		super(inS, "testdata/excel/BlockImpactMenWorking.xlsm");
	}
	
	//--------------------------------------------------------------------------
	// Test that find candidate swaps does not find moves that end up in stacks with men working
	// The point of this test is not to find whether find candidate swap methods work
	//
	public void testMenWorking() throws BizViolation {
		// Both flagged stacks sit in row 3 of the candidate block, at columns 2 and 4. The values
		// are passed as indexes to the section and stack lookups.
		long menWorkingRow1 = 3; 
		long menWorkingCol1 = 2; 
		long menWorkingRow2 = 3; 
		long menWorkingCol2 = 4; 
		
		performTestForMenWorkingStacks(menWorkingRow1, menWorkingCol1, menWorkingRow2, menWorkingCol2);
	}
	
	/**
	 * The order matters. Stack statuses are written and flushed, then the cache is rebuilt, then
	 * the provider is initialized again. Only then do the candidate lookups see the new flags.
	 */
	private void performTestForMenWorkingStacks(final long inMenWorkingRow1, final long inMenWorkingCol1, 
												final long inMenWorkingRow2, final long inMenWorkingCol2) {
		// Clean up before the test starts.
		purgeStackStatusesInCandidateBlock();
		
		// Set up stack status with WC set for (inMenWorkingRow, inMenWorkingCol) of CANDIDATE_BLOCK_NAME
		try {
			// Get yard key first
			final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
			// This transaction only reads the yard key. An empty message collector afterwards
			// means the callback reported no problems.
			MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					_yardKey = (Long)ContextHelper.getYardKey(ContextHelper.getThreadUserContext());
				}
			});
			assertFalse("testMenWorking(): _yardKey", msg.containsMessage());

			// May need this to find blocks; otherwise got not found result.
			YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);
		
			// 1) before men working
			msg = pt.invoke(new CarinaPersistenceCallback() {
                @Override
				protected void doInTransaction() {

                	// This is the baseline phase with no flags set. The WI lookup and the unit
                	// lookup are each expected to return one candidate group for the worst block,
                	// and the WI group must hold two entries.
                	try {
						_dataProvider = getBlockImpactAnalyzerDataProvider();
						_dataProvider.initialize();
						final GroovyObject groovyDataProvider = (GroovyObject) _dataProvider;
						// The method is not part of the provider interface, so it is called by
						// name through Groovy after `initialize`. Each query phase repeats this
						// same pair of calls.
						groovyDataProvider.invokeMethod("refreshActiveCheZones", null);

						final StackBlock candidateBlock = YardTestUtils.findStackBlock(CANDIDATE_BLOCK_NAME);
						List<WiSwapCandidates> candidateWIs = _dataProvider.getCandidateSwapWisFor(WORST_BLOCK_NAME);
						assertEquals(1, candidateWIs.size());
						WiSwapCandidates wiSwapCandidates = candidateWIs.get(0);
						Map<Serializable, ValueHolder> mapWiSwaps = wiSwapCandidates.getCandidates();
						assertEquals(2, mapWiSwaps.size());

						List<WiSwapCandidates> candidateUnits = _dataProvider.getCandidateSwapUnitsFor(WORST_BLOCK_NAME);
						assertEquals(1, candidateUnits.size());
						wiSwapCandidates = candidateWIs.get(0);
						mapWiSwaps = wiSwapCandidates.getCandidates();
						assertEquals(2, mapWiSwaps.size());
						
					} catch (BizViolation inBizViolation) {
						LOGGER.error(inBizViolation.getMessage());
						fail(inBizViolation.getMessage());
					}
                }
            });
			assertFalse("testMenWorking(): 1", msg.containsMessage());

			// 2-1) setting men working
			msg = pt.invoke(new CarinaPersistenceCallback() {
                @Override
				protected void doInTransaction() {
                	// The stack is found by row index and then by column index within the
                	// candidate block. Using find-or-create means a status row exists even when
                	// the stack had none before.
                	final StackBlock block = StackBlock.findStackBlock(YardTestUtils.getYardBinModel(), CANDIDATE_BLOCK_NAME);
                	YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, inMenWorkingRow1);
                	YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section, inMenWorkingCol1);
            		final StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(stack);
            		stackStatus.setStackstatusStatusChars(STACK_STATUS_MEN_WORKING_CHARS);
            		
                	section = YardSection.findYardSectionFromBlockAndRowIndex(block, inMenWorkingRow2);
                	stack = YardStack.findYardStackFromSectionAndColumnIndex(section, inMenWorkingCol2);
            		final StackStatus stackStatus2 = YardTestUtils.findOrCreateStackStatus(stack);
            		stackStatus2.setStackstatusStatusChars(STACK_STATUS_MEN_WORKING_CHARS);

            		// The flush writes the status characters to the database before the cache
            		// rebuild below reads them.
            		HibernateApi.getInstance().flush();
                }
            });
			assertFalse("testMenWorking(): stack status", msg.containsMessage());
			// Without this rebuild, the next phase could still see the stacks without their
			// men-working status.
			YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);

			// 2-2) after "setting" men working -- default move crossing men working
			msg = pt.invoke(new CarinaPersistenceCallback() {
                @Override
				protected void doInTransaction() {

                	// With both stacks flagged and no crossing function set, the WI lookup and the
                	// unit lookup must each return zero groups.
                	try {
						_dataProvider = getBlockImpactAnalyzerDataProvider();
						final GroovyObject groovyDataProvider = (GroovyObject) _dataProvider;
						_dataProvider.initialize();
						groovyDataProvider.invokeMethod("refreshActiveCheZones", null);

						final StackBlock candidateBlock = YardTestUtils.findStackBlock(CANDIDATE_BLOCK_NAME);
						List<WiSwapCandidates> candidateWIs = _dataProvider.getCandidateSwapWisFor(WORST_BLOCK_NAME);
						assertEquals(0, candidateWIs.size());
						
						List<WiSwapCandidates> candidateUnits = _dataProvider.getCandidateSwapUnitsFor(WORST_BLOCK_NAME);
						assertEquals(0, candidateUnits.size());
						
					} catch (BizViolation inBizViolation) {
						LOGGER.error(inBizViolation.getMessage());
						fail(inBizViolation.getMessage());
					}
                }
            });
			assertFalse("testMenWorking(): 2", msg.containsMessage());

			
			// 2-3) after "setting" men working -- move cross men working
			msg = pt.invoke(new CarinaPersistenceCallback() {
                @Override
				protected void doInTransaction() {

                	try {
						_dataProvider = getBlockImpactAnalyzerDataProvider();
						final GroovyObject groovyDataProvider = (GroovyObject) _dataProvider;
						// This function ignores its input and always returns TRUE. It is installed
						// before `initialize` so the initialized provider has it when candidates
						// are looked up.
						Function<Void,Boolean> moveCanCrossMenWorkingFunction = new Function<Void, Boolean>() {
							@Override
							public Boolean apply(Void inVoid) {
								return Boolean.TRUE;
							}
						};
						groovyDataProvider.invokeMethod("setMoveCanCrossMenWorkingFunction", moveCanCrossMenWorkingFunction);
						
						_dataProvider.initialize();
						groovyDataProvider.invokeMethod("refreshActiveCheZones", null);
						final StackBlock candidateBlock = YardTestUtils.findStackBlock(CANDIDATE_BLOCK_NAME);
						List<WiSwapCandidates> candidateWIs = _dataProvider.getCandidateSwapWisFor(WORST_BLOCK_NAME);
						// With crossing allowed, the WI lookup and the unit lookup each return one
						// group again. The WI group now holds one entry, compared with two in the
						// baseline.
						assertEquals(1, candidateWIs.size());
						WiSwapCandidates wiSwapCandidates = candidateWIs.get(0);
						Map<Serializable, ValueHolder> mapWiSwaps = wiSwapCandidates.getCandidates();
						assertEquals(1, mapWiSwaps.size());
						
						List<WiSwapCandidates> candidateUnits = _dataProvider.getCandidateSwapUnitsFor(WORST_BLOCK_NAME);
						assertEquals(1, candidateUnits.size());
						wiSwapCandidates = candidateWIs.get(0);
						mapWiSwaps = wiSwapCandidates.getCandidates();
						assertEquals(1, mapWiSwaps.size());
						
					} catch (BizViolation inBizViolation) {
						LOGGER.error(inBizViolation.getMessage());
						fail(inBizViolation.getMessage());
					}
                }
            });
			assertFalse("testMenWorking(): 3", msg.containsMessage());
			
		} finally {
			// This runs in the finally block, so the men-working flags are removed even if an
			// assertion fails. Later tests therefore do not see them.
			purgeStackStatusesInCandidateBlock();
		}
		
	}
	
	/**
	 * The purge runs in its own transaction on the candidate block only. It fails the test if the
	 * callback reported any message.
	 */
	private void purgeStackStatusesInCandidateBlock() {
        final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    final StackBlock block = StackBlock.findStackBlock(YardTestUtils.getYardBinModel(), CANDIDATE_BLOCK_NAME);
                    YardTestUtils.purgeStackStatusForBlock(block);
                }
            });
        assertFalse("purgeStackStatusesInCandidateBlock()",msg.containsMessage());
	}
	
	/**
	 * Used only to log a BizViolation's message right before the test is failed with that same
	 * message.
	 */
	private static final Logger LOGGER = Logger.getLogger(BlockImpactMinimizerMenWorkingSaTestSuite.class);
	
}
