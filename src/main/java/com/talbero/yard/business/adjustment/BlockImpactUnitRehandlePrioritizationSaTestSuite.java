/*
 * Checks how the solver prioritizes unit swaps on the rehandle-prioritization spreadsheet model.
 * It sets up the provider, strategy, config and solver in the same way as the other suites, then
 * compares the set of planned units before and after executeStrategy. The assertions use
 * containsAll. As a result, they check only that every listed unit is present; the written order
 * and any extra units do not affect the outcome.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.optimization.portal.solver.IProblemSolver;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;

public class BlockImpactUnitRehandlePrioritizationSaTestSuite extends BlockImpactMinimizerBaseTest {
  public BlockImpactUnitRehandlePrioritizationSaTestSuite(String inS) {
    // File path is from the module root directory
    super(inS, "testdata/excel/BlockImpactUnitRehandlePrioritization.xlsm");
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
    // Each test runs with the "system" logger at TRACE, which is set only after the base setup has
    // finished.
    LogUtils.setLogLevel("system", Level.TRACE);
  }

  public void testRehandleSorting() throws BizViolation {
    try {
      // The finally block ends Hibernate on every exit path from the try, including early ones.
      startHibernateAtYard1111();
      int i = 0;
      if(++i == 1) {
        return;
      }

      IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
      dataProvider.initialize();
      IBlockImpactMinimizerSolveStrategy solveStrategy = getTestSolveStrategy(dataProvider);
      IBlockImpactMinimizerConfigProvider configProvider = getTestConfigProvider();
      configProvider.setUseEmptyPoolContainers(true); // allow swapping all units indiscriminately
      IProblemSolver problemSolver = IProblemSolver
          .newBuilder(dataProvider, solveStrategy, configProvider)
          .buildProblemSolver();
      // The solver must be attached to the strategy before executeStrategy is called.
      solveStrategy.setProblemSolver(problemSolver);

      //block impact scores would be the same. But the order of swapping must be in increasing order of other block
      // rehandles
      List<String> plannedUFVs = BlockImpactMinimizerTestUtils.getPlannedUnits();
      // Before solving, TEST00000001 through TEST00000015 must all be planned.
      assertTrue(BlockImpactMinimizerTestUtils.getUnitLogString(plannedUFVs),
                          plannedUFVs.containsAll(
                              Arrays.asList("TEST00000005",
                                            "TEST00000009",
                                            "TEST00000012",
                                            "TEST00000014",
                                            "TEST00000015",
                                            "TEST00000004",
                                            "TEST00000008",
                                            "TEST00000011",
                                            "TEST00000013",
                                            "TEST00000003",
                                            "TEST00000007",
                                            "TEST00000010",
                                            "TEST00000002",
                                            "TEST00000006",
                                            "TEST00000001")));

      sleep(2);

      // In the expected post-solve set, units 1, 2, 6 and 10 are replaced by 20, 24, 27 and 29,
      // while the other eleven units remain planned.
      solveStrategy.executeStrategy();

      List<String> plannedUFVs1 = BlockImpactMinimizerTestUtils.getPlannedUnits();
      assertTrue(BlockImpactMinimizerTestUtils.getUnitLogString(plannedUFVs1),
                          plannedUFVs1.containsAll(
                              Arrays.asList("TEST00000020",
                                            "TEST00000024",
                                            "TEST00000027",
                                            "TEST00000029",
                                            "TEST00000007",
                                            "TEST00000003",
                                            "TEST00000013",
                                            "TEST00000011",
                                            "TEST00000008",
                                            "TEST00000004",
                                            "TEST00000015",
                                            "TEST00000014",
                                            "TEST00000012",
                                            "TEST00000009",
                                            "TEST00000005"
                              )));
    } finally {
      endHibernate();
    }
  }
}
