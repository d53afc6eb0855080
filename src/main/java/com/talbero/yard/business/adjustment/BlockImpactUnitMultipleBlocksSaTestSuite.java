/*
 * Runs an end-to-end check that the solver swaps pool containers between blocks, renumbers the
 * next WI after completed ones, and records a swap history row. Three transactions run in order
 * through one PersistenceTemplate. The first clears all SwapHistory rows. The second loads the
 * model, seeds completed WIs, runs the strategy and checks the planned units and the move number.
 * The third reads back the swap history. After each transaction the MessageCollector must be
 * empty, since any message means the callback reported a problem.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.optimization.portal.solver.IProblemSolver;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.SwapHistory;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class BlockImpactUnitMultipleBlocksSaTestSuite extends BlockImpactMinimizerBaseTest {
  public BlockImpactUnitMultipleBlocksSaTestSuite(String inS) {
    // File path is from the module root directory
    super(inS, "testdata/excel/BlockImpactUnitMultipleBlocks.xlsm");
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
    // TRACE logging for the "system" logger is applied after the base setup for this test.
    LogUtils.setLogLevel("system", Level.TRACE);
  }

  /**
   * Tests swapping of pool containers, the WI move numbers after re-planning and the recorded swap history.
   * @throws BizViolation
   */
  public void testPoolContainerSwappingAndOrdering() throws BizViolation {
    //First clear out existing swap history entries
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    // Removing every SwapHistory row first means the lookup in the last transaction can only see
    // entries written by this run.
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        DomainQuery dq = QueryUtils.createDomainQuery("SwapHistory");
        HibernateApi.getInstance().deleteByDomainQuery(dq);
      }
    });
    assertFalse("testPoolContainerSwappingAndOrdering(): clean", msg.containsMessage());

    // doInTransaction cannot throw the checked BizViolation, so the whole solve is wrapped here
    // and the exception is turned into a test failure.
    msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        try {
          IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
          dataProvider.initialize();
          IBlockImpactMinimizerSolveStrategy solveStrategy = getTestSolveStrategy(dataProvider);
          IBlockImpactMinimizerConfigProvider configProvider = getTestConfigProvider();
          configProvider.setUseEmptyPoolContainers(true); // allow swapping all units indiscriminately
          IProblemSolver problemSolver = IProblemSolver
              .newBuilder(dataProvider, solveStrategy, configProvider)
              .buildProblemSolver();
          solveStrategy.setProblemSolver(problemSolver);
          // Before solving, units TEST00000001 through TEST00000014 must all be planned;
          // containsAll ignores order and allows extra units.
          List<String> plannedUFVs = BlockImpactMinimizerTestUtils.getPlannedUnits();
          TestCase.assertTrue(BlockImpactMinimizerTestUtils.getUnitLogString(plannedUFVs),
                              plannedUFVs.containsAll(
                                  Arrays.asList("TEST00000001",
                                                "TEST00000002",
                                                "TEST00000003",
                                                "TEST00000004",
                                                "TEST00000005",
                                                "TEST00000006",
                                                "TEST00000007",
                                                "TEST00000008",
                                                "TEST00000009",
                                                "TEST00000010",
                                                "TEST00000011",
                                                "TEST00000012",
                                                "TEST00000013",
                                                "TEST00000014"
                                                )));

          // The yard key is read from the thread user context inside its own transaction. It is
          // then stored in _yardKey so the cache rebuild below can use it.
          PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
          pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
              _yardKey = (Long) ContextHelper.getYardKey(ContextHelper.getThreadUserContext());
            }
          });
          // The live positionable cache is rebuilt before the provider is reinitialized, so the
          // provider loads positions that match the persisted data.
          YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);
          sleep(2);
          dataProvider.initialize();
          dataProvider.initialize();

          //Add WIs (completed) to each 'stack' to simulate the initial state
          UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
          // TEST00000001's next WI is used only for its work queue; the seeded WIs below are
          // placed in that same queue.
          SearchResults searchResults = unitFinder.findUfvByDigits("TEST00000001", true, true);
          UnitFacilityVisit ufv0 = UnitFacilityVisit.hydrate(searchResults.getFoundPrimaryKey());
          WorkInstruction wi0 = ufv0.getNextWorkInstruction();

          searchResults = unitFinder.findUfvByDigits("TEST00000022", true, true);
          UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(searchResults.getFoundPrimaryKey());
          // Two WIs for TEST00000022 are created at move numbers 1.0 and 2.0 toward its last known
          // position and marked COMPLETE. This simulates moves already done in its stack.
          WorkInstruction wi1Completed1 = WorkInstruction.createOrUpdateWorkInstructionToPosition(
              ufv1.getUyvForYard(ContextHelper.getThreadYard()),
              1.0,
              wi0.getWiWorkQueue(),
              ufv1.getUfvLastKnownPosition());
          // Save and flush after each WI so the solver's queries see both completed WIs.
          HibernateApi.getInstance().save(wi1Completed1);
          wi1Completed1.updateWiMoveStage(WiMoveStageEnum.COMPLETE);

          // notice the WI's move number is off ... the solver should adjust
          HibernateApi.getInstance().flush();
          WorkInstruction wi1Completed2 = WorkInstruction.createOrUpdateWorkInstructionToPosition(
              ufv1.getUyvForYard(ContextHelper.getThreadYard()),
              2.0,
              wi0.getWiWorkQueue(),
              ufv1.getUfvLastKnownPosition());
          HibernateApi.getInstance().save(wi1Completed2);
          wi1Completed2.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
          HibernateApi.getInstance().flush();

          // Runs the solve. This may replan units and write SwapHistory rows through the same
          // session.
          solveStrategy.executeStrategy();

          // After solving, units 1, 2, 4, 8, 9 and 11 drop out of the expected set. Units 15, 16,
          // 18, 19, 20 and 22 are added, so the moved WIs now belong to different containers.
          List<String> plannedUFVs1 = BlockImpactMinimizerTestUtils.getPlannedUnits();
          TestCase.assertTrue(BlockImpactMinimizerTestUtils.getUnitLogString(plannedUFVs1),
                              plannedUFVs1.containsAll(
                                  Arrays.asList("TEST00000003",
                                                "TEST00000005",
                                                "TEST00000006",
                                                "TEST00000007",
                                                "TEST00000010",
                                                "TEST00000012",
                                                "TEST00000013",
                                                "TEST00000014",
                                                "TEST00000015",
                                                "TEST00000016",
                                                "TEST00000018",
                                                "TEST00000019",
                                                "TEST00000020",
                                                "TEST00000022"
                                  )));

          //confirm that the WI move number is consistent after re-planning
          WorkInstruction wi = ufv1.getNextWorkInstruction();
          TestCase.assertNotNull(wi);
          // With completed moves at 1.0 and 2.0 in the queue, TEST00000022's next WI must carry
          // move number 3.
          TestCase.assertEquals(new Double(3), wi.getWiMoveNumber());

        } catch (BizViolation inBizViolation) {
          LOGGER.error(inBizViolation.getMessage());
          TestCase.fail("testPoolContainerSwappingAndOrdering(): " + inBizViolation.getMessage());
        }
      }
    });
    // Any message means either the solve callback recorded an error or an assertion inside it
    // failed.
    assertFalse("testPoolContainerSwappingAndOrdering(): main", msg.containsMessage());
    msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // The solve must have recorded a swap whose source is TEST00000001. The source and target
        // descriptions of the first entry must both equal the same expected value.
        List<SwapHistory> shList = SwapHistory.findSwapHistoryForSourceUnit("TEST00000001");
        TestCase.assertNotNull(shList);
        TestCase.assertFalse(shList.isEmpty());
        SwapHistory sh = shList.get(0);
        TestCase.assertEquals("EXPRT/MTY/2200", sh.getShSourceUnitDesc());
        TestCase.assertEquals("EXPRT/MTY/2200", sh.getShTargetUnitDesc());
      }
    });
    assertFalse("testPoolContainerSwappingAndOrdering(): test Swap History", msg.containsMessage());
  }

  /**
   * _yardKey is set inside a callback and read afterwards for cache rebuilds, so it must be a
   * field rather than a local.
   */
  private Long _yardKey;
  private static final Logger LOGGER = Logger.getLogger(BlockImpactUnitMultipleBlocksSaTestSuite.class);
}
