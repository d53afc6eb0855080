/*
 * Times the scheduler yard stow validator on a transtainer megablock across block fill, validation
 * count and live-data-cache parameters. Each test builds the yard and inventory and optionally
 * fills tier 1 with 20ft containers. It then writes a 40ft unit to stow, applies the cache flag,
 * and rebuilds the cache. Next it runs _runCount untimed warm-up validations, then timed ones
 * against randomly drawn slots, and logs the average milliseconds. Variants prefetch the unit
 * inside the session, spread 200 tasks over 4 threads with one transaction each, or capture
 * Hibernate entity statistics for two runs. timedValidation is the shared timing core, and
 * createRandomTargets supplies _validationCount slots per run.
 */
package com.talbero.yard.business.stow2;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.framework.hibernate.util.HibernateStatisticsUtil;
import com.talbero.framework.persistence.hibernate.AsyncTemplates;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.util.concurrent.NamedThreadFactory;
import com.talbero.yard.business.layout.BinCoordinateCache;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.validator.DbYardStowAccessor;
import com.talbero.yard.business.stow2.validator.DefaultYardStowValidatorFactory;
import com.talbero.yard.business.stow2.validator.ISchedulerYardStowValidator;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Use this test to time the yard validator with multiple threads and high number of validations.
 * <p>
 * This test is skipped because it takes a while.
 */
@Ignore("performance test is skipped because it takes a while to run, run this test locally")
@RunWith(Parameterized.class)
public class YardStowValidatorPerformanceTest extends BaseN4Test implements YardStowValidatorMixin {

  private static final Logger LOGGER = Logger.getLogger(YardStowValidatorPerformanceTest.class);

  static {
    // DEBUG lets the run-time lists and the Hibernate statistics logs below reach the output.
    LOGGER.setLevel(Level.DEBUG);
  }

  @Rule
  public TestName _testName = new TestName();

  //how the block is filled before validating
  @Parameterized.Parameter(0)
  public BlockFill _blockFill;

  //number of validations per run
  @Parameterized.Parameter(1)
  public int _validationCount;

  //enable or disable live data cache
  @Parameterized.Parameter(2)
  public boolean _liveDataCacheEnabled;


  //number of warm-up runs and of timed runs
  public final int _runCount = 50;


  /**
   * Ten parameter combinations; the name template puts the parameter values into each test name,
   * which reportAvgTime reads through _testName.
   */
  @Parameterized.Parameters(name = "blockFill={0},validationCount={1},liveDataCacheEnabled={2}")
  public static Collection<Object[]> data() {
    return Arrays.asList(new Object[][]{
        {BlockFill.EMPTY, 1, false},
        {BlockFill.EMPTY, 1, true},
        {BlockFill.EMPTY, 10, false},
        {BlockFill.EMPTY, 10, true},
        {BlockFill.FROSTED, 1, false},
        {BlockFill.FROSTED, 1, true},
        {BlockFill.FROSTED, 10, false},
        {BlockFill.FROSTED, 10, true},
        {BlockFill.FROSTED, 3000, false},
        {BlockFill.FROSTED, 3000, true}
    });
  }

  @Before
  public void disableNoisyLogs() {
    _loggers.setLevel(UnitFacilityVisit.class, Level.OFF);
    _loggers.setLevel(UnitEventExtractManager.class, Level.OFF);
    _loggers.setLevel(InventoryFixture.class, Level.OFF);
  }

  @Before
  public void assertionsShouldBeDisabled() {
    // This statement only runs when the JVM has -ea enabled, so the test fails with assertions on;
    // the message asks to remove the flag.
    assert false : "assertions should be off during performance test, remove -ea JVM flag";
  }

  void reportAvgTime(final Collection<Long> inRunTimeMillis) {
    LOGGER.debug("Run Times: " + inRunTimeMillis);
    Assert.assertFalse(inRunTimeMillis.isEmpty());
    // Averages the per-run milliseconds, for example runs of 10, 20 and 30 give 20.0; orElse(0)
    // would only apply to an empty list, which the check above rejects.
    final double avgTimeMillis = inRunTimeMillis.stream().mapToLong(Long::longValue).average().orElse(0);
    final String message =
        MoreObjects.toStringHelper(_testName.getMethodName())
            .add("avgMillis", avgTimeMillis)
            .toString();
    LogUtils.forceLogAtInfo(LOGGER, message);
  }

  /**
   * Raises the SQL, extension portal, cache, BinCoordinateCache and DbYardStowAccessor loggers to
   * DEBUG for tracing queries and cache activity during a run.
   */
  void enableDebugLogs() {
    _loggers.setLevel("org.hibernate.SQL", Level.DEBUG);
    _loggers.setLevel("com.talbero.extension.portal", Level.DEBUG);
    _loggers.setLevel("com.talbero.cache", Level.DEBUG);
    _loggers.setLevel(BinCoordinateCache.class, Level.DEBUG);
    _loggers.setLevel(DbYardStowAccessor.class, Level.DEBUG);
  }

  @Test
  public void testValidatorPerformance() {
    final YardModel yardModel = YardModelFactory.transtainerMegablock();
    final InventoryModel invModel = new InventoryModel(yardModel);
    addContainersToBlock(invModel, yardModel);
    final UfvBuilder stowUnit = invModel.createContainer().withLength40();
    harness().writeModels(invModel);
    // The flag is applied before the rebuild so that the rebuilt cache matches this run's
    // parameter.
    setLiveDataCacheEnabled(_liveDataCacheEnabled);
    rebuildLiveDataCache();

    //warm-up runs before the timed runs
    for (int i = 0; i < _runCount; i++) {
      // New random targets are drawn on each iteration, so every run validates a different set of
      // slots.
      final List<ICoordinate> targets = createRandomTargets(yardModel);
      // Warm-up timings are discarded; these runs only load classes and caches before measuring.
      session().openAndRun(() -> timedValidation(stowUnit, targets));
    }

    LOGGER.info("starting timed runs");
    final List<Long> runTimes = new ArrayList<>();
    for (int i = 0; i < _runCount; i++) {
      final List<ICoordinate> targets = createRandomTargets(yardModel);
      // Each timed run gets its own session, and only the validation's milliseconds are recorded.
      session().openAndRun(() -> runTimes.add(timedValidation(stowUnit, targets)));
    }

    reportAvgTime(runTimes);
  }

  @Test
  public void testValidatorPerformanceWithUfvPrefetch() {
    final YardModel yardModel = YardModelFactory.transtainerMegablock();
    final InventoryModel invModel = new InventoryModel(yardModel);
    addContainersToBlock(invModel, yardModel);
    final UfvBuilder stowUnit = invModel.createContainer().withLength40();
    harness().writeModels(invModel);
    setLiveDataCacheEnabled(_liveDataCacheEnabled);
    rebuildLiveDataCache();

    //warm-up runs before the timed runs
    for (int i = 0; i < _runCount; i++) {
      final List<ICoordinate> targets = createRandomTargets(yardModel);
      session().openAndRun(() -> timedValidation(stowUnit, targets));
    }

    LOGGER.info("starting timed runs");
    final List<Long> runTimes = new ArrayList<>();
    for (int i = 0; i < _runCount; i++) {
      final List<ICoordinate> targets = createRandomTargets(yardModel);
      session().openAndRun(() -> {
        // Loading the unit and touching its basic length before timedValidation keeps that load
        // outside the measured time.
        UnitFacilityVisit ufv = getEntity(UnitFacilityVisit.class, stowUnit.getUfvGkey());
        ufv.getBasicLength();
        runTimes.add(timedValidation(stowUnit, targets));
      });
    }

    reportAvgTime(runTimes);
  }


  @Test
  public void testValidatorPerformanceMultipleThreads() throws InterruptedException {
    final YardModel yardModel = YardModelFactory.transtainerMegablock();
    final InventoryModel invModel = new InventoryModel(yardModel);
    addContainersToBlock(invModel, yardModel);
    final UfvBuilder stowUnit = invModel.createContainer().withLength40();
    harness().writeModels(invModel);
    setLiveDataCacheEnabled(_liveDataCacheEnabled);
    rebuildLiveDataCache();

    //warm-up runs before the timed runs
    for (int i = 0; i < _runCount; i++) {
      final List<ICoordinate> targets = createRandomTargets(yardModel);
      session().openAndRun(() -> timedValidation(stowUnit, targets));
    }

    // Each task draws its own targets and prefetches the unit; it needs no session().openAndRun
    // because it is wrapped in a transaction below.
    final Callable<Long> task = () -> {
      final List<ICoordinate> targets = createRandomTargets(yardModel);
      UnitFacilityVisit ufv = getEntity(UnitFacilityVisit.class, stowUnit.getUfvGkey());
      //prefetch the ufv
      ufv.getBasicLength();
      return timedValidation(stowUnit, targets);
    };


    final UserContext userContext = harness().getUserForYard();
    final int nThreads = 4;
    // 200 tasks for 4 threads, so each thread handles 50 tasks on average.
    final int taskCount = nThreads * 50;
    final List<Callable<Long>> tasks = new ArrayList<>(taskCount);
    for (int i = 0; i < taskCount; i++) {
      // Every task runs in its own transaction under the yard user's context, because pool threads
      // do not carry the test thread's context.
      tasks.add(AsyncTemplates.wrapInTransaction(userContext, task, false));
    }

    LOGGER.info("starting timed runs");
    final ExecutorService executorService = Executors.newFixedThreadPool(
        nThreads,
        new NamedThreadFactory(getTestName()));
    try {
      // invokeAll blocks until every task finishes, and getUnchecked rethrows any task failure,
      // which fails the test; the average is per-validation latency under contention, not
      // throughput.
      final List<Long> results =
          executorService.invokeAll(tasks).stream().map(Futures::getUnchecked).collect(Collectors.toList());
      reportAvgTime(results);
    } finally {
      // Shutdown sits in finally so pool threads are stopped even when a task fails.
      executorService.shutdownNow();
    }
  }


  @Ignore("only run this test when you want to count queries and look at Hibernate statistics")
  @Test
  public void testValidatorHibernatePerformance() {
    YardModel yardModel = YardModelFactory.transtainerMegablock();
    InventoryModel invModel = new InventoryModel(yardModel);
    addContainersToBlock(invModel, yardModel);
    UfvBuilder stowUnit = invModel.createContainer().withLength40();
    harness().writeModels(invModel);
    setLiveDataCacheEnabled(_liveDataCacheEnabled);
    rebuildLiveDataCache();

    // One target list is shared by both runs, so the two statistics logs compare identical
    // requests.
    List<ICoordinate> targets = createRandomTargets(yardModel);

    //log the statistics for two runs
    HibernateStatisticsUtil.enableStatistics(true);
    // Statistics are cleared before each run, so each log counts only that run's entity activity.
    HibernateStatisticsUtil.clearStatistics();
    session().openAndRun(() -> timedValidation(stowUnit, targets));

    String firstResults = "First Validator Run:\n" + HibernateStatisticsUtil.getEntityStatisticsLog();
    HibernateStatisticsUtil.clearStatistics();
    session().openAndRun(() -> timedValidation(stowUnit, targets));

    String secondResults = "Second Validator Run:\n" + HibernateStatisticsUtil.getEntityStatisticsLog();
    HibernateStatisticsUtil.enableStatistics(false);
    LOGGER.debug(firstResults);
    LOGGER.debug(secondResults);
  }

  protected List<ICoordinate> createRandomTargets(YardModel inYardModel) {
    final List<ICoordinate> targets = Lists.newArrayListWithCapacity(_validationCount);
    final ThreadLocalRandom rand = ThreadLocalRandom.current();
    for (int i = 0; i < _validationCount; i++) {
      // nextInt's upper bound is exclusive, giving bay 1 to 50, cell 1 to 10 and tier 1 to 6; a
      // draw of 17, 4, 3 yields MB bay 17 cell 4 tier 3, and the same slot may be drawn twice.
      final int bay = rand.nextInt(1, 51);
      final int cell = rand.nextInt(1, 11);
      final int tier = rand.nextInt(1, 7);
      targets.add(inYardModel.coordinate("MB", bay, cell, tier));
    }
    return targets;
  }

  protected void addContainersToBlock(final InventoryModel inInvModel, final YardModel inYardModel) {
    if (_blockFill == BlockFill.FROSTED) {
      // IntStream.range excludes its end, so 50 bays times 10 cells place 500 20ft containers, all
      // at tier 1.
      IntStream.range(1, 51).forEach(
          inBay -> IntStream.range(1, 11).forEach(
              inCell -> inInvModel.createContainer().withLength20().withCurrentPosition(
                  inYardModel.coordinate("MB", inBay, inCell, 1))));
    }
  }

  protected long timedValidation(final UfvBuilder inStowunit, final List<ICoordinate> inTargets) {
    // The timed span includes validator creation and request building, not only runValidations.
    final long startTime = System.nanoTime();
    final ISchedulerYardStowValidator validator = new DefaultYardStowValidatorFactory().createForScheduler();
    for (ICoordinate target : inTargets) {
      // Only the first tier index is passed, which matches the single-tier coordinates from
      // createRandomTargets.
      validator.addRequestForUfv(inStowunit.getUfvGkey(), target.getBinGkey(), target.getFirstTierIndex());
    }
    validator.setTimeFrame(TimeFrame.CURRENT);
    validator.setFailOnFirstError(false);
    validator.runValidations();
    final long endTime = System.nanoTime();
    // The conversion truncates, for example 1,999,999 ns becomes 1 ms.
    return TimeUnit.NANOSECONDS.toMillis(endTime - startTime);
  }


  /**
   * EMPTY adds no containers; FROSTED fills tier 1 of every bay and cell before validating.
   */
  protected enum BlockFill {
    EMPTY, FROSTED
  }
}
