/*
 * Exercises the rehandle-count spreadsheet model in two independent ways. One test starts the
 * persistence layer, runs the full solver over every block and compares yard-wide scores taken
 * from the data provider before and after the run. The other needs no solve; it calls the
 * provider's scoring routine directly with a range of WI counts against a fixed threshold.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.optimization.portal.solver.IProblemSolver;

import groovy.lang.GroovyObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class BlockImpactUnitAndWiMultipleBlocksSaTestSuite extends BlockImpactMinimizerBaseTest {

  public BlockImpactUnitAndWiMultipleBlocksSaTestSuite(String inS) {
    // File path is from the module root directory
    super(inS, "testdata/excel/BlockImpactCountRehandles.xlsm");
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
    // Each test runs with the "system" logger at TRACE, which is set only after the base setup has
    // finished.
    LogUtils.setLogLevel("system", Level.TRACE);
  }

  /**
   * This test just proves that the rehandle costs across blocks are summed and that swapping between blocks is
   * supported.
   * @throws BizViolation
   */
  public void testScoringOverMultipleBlocks() throws BizViolation{
    try {
      startHibernateAtYard1111();
      IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
      dataProvider.initialize();

      IBlockImpactMinimizerSolveStrategy solveStrategy = getTestSolveStrategy(dataProvider);
      IBlockImpactMinimizerConfigProvider configProvider = getTestConfigProvider();
      configProvider.setUseEmptyPoolContainers(true); // allow swapping all units indiscriminately
      IProblemSolver problemSolver = IProblemSolver
          .newBuilder(dataProvider, solveStrategy, configProvider)
          .buildProblemSolver();
      // The builder takes the strategy and the strategy takes the built solver, so both sides are
      // linked before executeStrategy is called.
      solveStrategy.setProblemSolver(problemSolver);

      YardBlockImpactScores scoresBeforeSolverRun = dataProvider.calculateBlockImpactScores();

      solveStrategy.executeStrategy();

      YardBlockImpactScores scoresAfterSolverRun = dataProvider.calculateBlockImpactScores();

      // Swaps must change the first-period rehandle total while leaving the overall impact score
      // equal, because this model scores on a single metric.
      assertTrue(scoresBeforeSolverRun.getTotalNumRehandleInFirstPeriod() !=
          scoresAfterSolverRun.getTotalNumRehandleInFirstPeriod());

      assertTrue(scoresBeforeSolverRun.getTotalYardBlockImpactScore() ==
          scoresAfterSolverRun.getTotalYardBlockImpactScore()); //only using one metric for this
    } finally {
      endHibernate();
    }
  }

  public void testBlockImpactScoringLogic() throws BizViolation {
    // Neither Hibernate nor initialize is used here; only the provider's pure calculation is
    // called.
    IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
    GroovyObject groovyDataProvider = (GroovyObject) dataProvider;
    Map<Long, Long> mockResultMap = new HashMap<>();
    long blockImpactThreshold = 4L;

    //score WI counts from 0 through 14
    for (long i = 0; i < 15; i++) {
      Object[] args = new Object[] {i, blockImpactThreshold};
      // calculateImpactScore is not on the interface, so it is reached through Groovy dynamic
      // dispatch and the boxed Long result is unboxed.
      long score = (Long) groovyDataProvider.invokeMethod("calculateImpactScore", args);
      // The expected score is a step function around the threshold of 4: counts 0-3 give 0,
      // exactly 4 gives 1, 5-8 give 2, and 9-14 give 3. For example, i = 6 expects 2 and i = 9
      // expects 3.
      long expectedScore = i < 4 ? 0 : (i == 4) ? 1 : (i <= 8) ? 2 : 3;
      assertEquals("Failed for WI count = " + i + " : calculated score = " + score, expectedScore, score);
    }
  }


  private static final Logger LOGGER = Logger.getLogger(BlockImpactUnitAndWiMultipleBlocksSaTestSuite.class);
}
