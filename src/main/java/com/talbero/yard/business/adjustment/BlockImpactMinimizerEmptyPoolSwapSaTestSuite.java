package com.talbero.yard.business.adjustment;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.optimization.portal.solver.IProblemSolver;

import groovy.lang.GroovyObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlockImpactMinimizerEmptyPoolSwapSaTestSuite extends BlockImpactMinimizerBaseTest {

	/**
	 * Identifies the Excel block impact data spreadsheet.
	 *
	 */
	public BlockImpactMinimizerEmptyPoolSwapSaTestSuite (String inS) {
		super(inS, "testdata/excel/BlockImpactEmptySwap.xlsm");
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
		LogUtils.setLogLevel("system", Level.TRACE);
	}

	public void testEmptyPoolSwap() throws BizViolation {
		try {
			startHibernateAtYard1111();

			final List<String> containersInBadBlock = new LinkedList<>(Arrays.asList("TEST00000001", "TEST00000002", "TEST00000003", "TEST00000004", "TEST00000005",
																					 "TEST00000006", "TEST00000007"));
			final List<String> containersInEmptyPool = new LinkedList<>(Arrays.asList("TEST00000008"));
			final String unitExpectedToBeSwappedFromBadBlock = "TEST00000004";

			// Get and Initialize the data provider
			IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
			dataProvider.initialize();

			// Make sure the initial data is what we expect it to be
			assertDataMapContainsOnly(dataProvider.getEmptyContainerImpactMap(), containersInEmptyPool);
			assertDataMapContainsOnly(dataProvider.getFullBlockImpactMap(), containersInBadBlock);

			// The data provider is executed by the solve strategy. Hence the strategy has to be initialized
			IBlockImpactMinimizerSolveStrategy solveStrategy = getTestSolveStrategy(dataProvider);

			// Set config provider to use empty pool
			final IBlockImpactMinimizerConfigProvider configProvider = getTestConfigProvider();
			// Without this flag the solver would not draw on the empty pool, and the post-solve
			// map assertions would fail.
			configProvider.setUseEmptyPoolContainers(true);

			final IProblemSolver problemSolver = IProblemSolver.newBuilder(dataProvider, solveStrategy, configProvider).buildProblemSolver();
			solveStrategy.setProblemSolver(problemSolver);



			final GroovyObject groovyDataProvider = (GroovyObject) dataProvider;

			// The work instruction must exist before solving so its gkey can be compared with the
			// one created for the replacement unit afterwards.
			final Long wiGkey1 = assertWiExistsOrNotForUnitId(unitExpectedToBeSwappedFromBadBlock, true);
			assertNotNull(wiGkey1);

			// Run the solve strategy
			solveStrategy.executeStrategy();

			// The expected bad-block contents after solving: the swapped-out unit leaves and the
			// empty-pool unit takes its place, so both maps are compared against the swapped
			// lists.
			containersInBadBlock.remove(unitExpectedToBeSwappedFromBadBlock);
			containersInBadBlock.addAll(containersInEmptyPool);

			// The container that should be moved out of the bad block and should now be only one
			// there in the empty pool map
			assertDataMapContainsOnly(dataProvider.getEmptyContainerImpactMap(), Arrays.asList(unitExpectedToBeSwappedFromBadBlock));
			assertDataMapContainsOnly(dataProvider.getFullBlockImpactMap(), containersInBadBlock);

			// We want to test that the unit was moved out of the bad block, but someone replaced it in the bad block
			final Long wiGkey2 = assertWiExistsOrNotForUnitId("TEST00000008", true);
			assertNotNull(wiGkey2);

			// A different gkey shows the replacement unit got its own work instruction instead of
			// reusing the one from the swapped-out unit.
			assertFalse(wiGkey1.equals(wiGkey2));

			// After the swap the unit moved to the empty pool must have no work instruction left;
			// passing false makes the helper return null.
			final Long wiGkey3 = assertWiExistsOrNotForUnitId(unitExpectedToBeSwappedFromBadBlock, false);
			assertNull(wiGkey3);

		} finally {
			// clean-up
			endHibernate();
		}
	}

	/**
	 * Looks up the unit's facility visit by exact ID and asserts whether it has work instructions;
	 * returns the first work instruction's gkey when one is expected, otherwise null.
	 */
	@Nullable
	private Long assertWiExistsOrNotForUnitId(@NotNull String inUnitId, boolean inWiShouldExist) throws BizViolation {
		final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		Long wiGkey = null;

		// Check whether there really is a WI for the given unit
		SearchResults results = unitFinder.findUfvByExactDigits(inUnitId, true, true);
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(results.getFoundPrimaryKey());
		assertNotNull(ufv);

		List<WorkInstruction> wis = WorkInstruction.findWorkInstructionByUfvGkey(ufv.getUfvGkey());
		if (inWiShouldExist) {
			assertNotNull(wis);
			assertFalse(wis.isEmpty());
			wiGkey = wis.get(0).getWiGkey();
		} else {
			// A null list is accepted as "no work instruction" just like an empty one.
			if (wis != null) {
				assertTrue(wis.isEmpty());
			}
		}
		return wiGkey;
	}
	
	/**
	 * Unit IDs are read from either the facility-visit field or the work-instruction field,
	 * because the maps hold both kinds of rows; returns null when neither is present.
	 */
	@Nullable
	private String getContainerIDFromValueHolder(@NotNull final ValueHolder inValueHolder) {
		if (inValueHolder.isFieldPresent(InventoryCompoundField.UFV_UNIT_UNIT_ID)) {
			return (String) inValueHolder.getFieldValue(InventoryCompoundField.UFV_UNIT_UNIT_ID);
		} else if (inValueHolder.isFieldPresent(MovesCompoundField.WI_UYV_UFV_UNIT_ID)) {
			return (String) inValueHolder.getFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID);
		}

		return null;
	}

	/**
	 * Passes only if every row carrying a container ID is in the expected list and the count
	 * matches its size; an empty map fails outright. Duplicate rows for the same ID raise the
	 * count and fail the size check.
	 */
	private void assertDataMapContainsOnly(@NotNull final Map<ValueHolder, List<Map<Serializable, ValueHolder>>> inEmptyContainerImpactMap,
										   @NotNull final List<String> inExpectedContainerIds) {
		assertNotNull(inEmptyContainerImpactMap);
		assertFalse(inEmptyContainerImpactMap.isEmpty());

		int containerCount = 0;

		for (Map.Entry<ValueHolder, List<Map<Serializable, ValueHolder>>> test : inEmptyContainerImpactMap.entrySet()) {
			final List<Map<Serializable, ValueHolder>> lists = test.getValue();

			for (Map<Serializable, ValueHolder> map : lists) {
				for(Map.Entry<Serializable, ValueHolder> i : map.entrySet()) {
					final ValueHolder vh = i.getValue();
					final String containerId = getContainerIDFromValueHolder(vh);

					// Container ID field present
					// This is an easy and fast check.  This isn't perfect.  To improve this, should find and hydrate each
					// container and assert its container ID.  But it seems unlikely somebody would want to break the container
					// ID setting in the Excel.  Also, once the data is hydrated, the source of the unit is tricky.  Hence going with the easier path.
					if (containerId != null) {
						// Rows without a container ID are skipped and not counted.
						containerCount++;
						assertTrue(inExpectedContainerIds.contains(containerId));
					}
				}
			}
		}

		assertEquals("Number of expected containers in the empty pool map != the number from the data provider map",
					 inExpectedContainerIds.size(), containerCount);
	}

}
