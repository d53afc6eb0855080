package com.talbero.yard.business.adjustment;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Tests to verify the heuristic/logic behavior of these methods: <code>getCandidateSwapWisFor</code>
 * and <code>filterWisThatMeetSwapCriteriaAndSortByRehandles</code> are correct.
 *
 */
public class BlockImpactMinimizerRehandlePrioritizationSaTestSuite extends BlockImpactMinimizerBaseTest {
	/**
	 * Identifies the Excel block impact data spreadsheet.
	 */
	public BlockImpactMinimizerRehandlePrioritizationSaTestSuite (String inS) {
		super(inS, "testdata/excel/BlockImpactRehandlePrioritization.xlsm");
	}

	/**
	 * checks that blocks with the least rehandles selected as candidates for swap out
	 * calls <code>getCandidateSwapWisFor</code> and <code>filterWisThatMeetSwapCriteriaAndSortByRehandles</code>
	 */
	public void testRehandleSorting() throws BizViolation {

		try {
			startHibernateAtYard1111();		// Hibernate initialization

			// Get and Initialize the data provider
			final IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
			dataProvider.initialize();
			
			final String worstBlock = "01M";

			// 2 - validate candidates with the least rehandles are selected from good block
			List<WiSwapCandidates> candidates = validateSwapCandidatesChosenFromGoodBlock(dataProvider, worstBlock);

			// 3 - validate swap criteria
			Map<Serializable, ValueHolder> pretendBadBlockWIs = BlockImpactMinimizerTestUtils.toWiMap(candidates);
			validateSwapCandidatesChosenFromBadBlock(dataProvider, worstBlock, pretendBadBlockWIs);


		} finally {
			// clean-up
			endHibernate();
		}
	}

	private final void validateSwapCandidatesChosenFromBadBlock(final IBlockImpactMinimizerDataProvider inDataProvider,
			final String inWorstBlock, final Map<Serializable, ValueHolder> inBadBlockWiData) {
		final List<String> sortReason = new ArrayList<String>();
		final Map<Serializable, ValueHolder> filteredBadBlockWIs = inDataProvider.filterWisThatMeetSwapCriteriaAndSortByRehandles(inBadBlockWiData, inWorstBlock, sortReason);

		// All five candidates meet the swap criteria, but the filter returns them in the reverse
		// of the good-block order.
		assertEquals(5, filteredBadBlockWIs.size());
		assertTrue(BlockImpactMinimizerTestUtils.getCandidateLogString(filteredBadBlockWIs), BlockImpactMinimizerTestUtils.containsEQIDInOrder(filteredBadBlockWIs, Arrays.asList("UNLC0100003", "UNLC0200002", "UNLC0300001", "UNLC0400000", "UNLC0100000")));
}
	
	private final List<WiSwapCandidates> validateSwapCandidatesChosenFromGoodBlock(final IBlockImpactMinimizerDataProvider inDataProvider, final String inWorstBlock) {
		
		List<WiSwapCandidates> candidates = inDataProvider.getCandidateSwapWisFor(inWorstBlock);

		// Good-block candidates must come out in exactly this order, fewest rehandles first; the
		// same five IDs are expected in reverse after filtering.
		assertTrue(BlockImpactMinimizerTestUtils.getCandidateLogString(candidates), BlockImpactMinimizerTestUtils.containsEQIDInOrder(candidates, Arrays.asList("UNLC0100000", "UNLC0400000", "UNLC0300001", "UNLC0200002", "UNLC0100003")));

		return candidates;
	}

}
