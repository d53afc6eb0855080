/*
 * Stress test for PositionableEntityFieldIndexer backed by a sorted FieldIndexerCopyOnReadImpl.
 * Each of 10,000 work-instruction value objects is put into a random work queue row, replaced by a
 * copy in another random row, then removed. These steps run as async chains on a 16-thread pool,
 * with random sleeps between them. Every mutation and every check synchronizes on the indexer
 * object itself, so the test exercises index bookkeeping under interleaved tasks. Every hundredth
 * chain also checks that no primary key sits in two rows, and at the end the index must be empty.
 * Log lines travel through a static PublishSubject and are written at info level.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ImmutableMap;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.util.position.IPositionable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import junit.framework.TestCase;

import org.apache.log4j.AsyncAppender;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class FieldIndexerSaTestSuite {
  @NotNull
  private static final MetafieldId WI_WORK_QUEUE = MetafieldIdFactory.valueOf("WI_WORK_QUEUE");
  /**
   * Shared by all static helpers so that every pool thread can emit log lines; tearDown completes
   * it.
   */
  private static PublishSubject<String> _sout = PublishSubject.create();
  private Runnable _distinctChecker;
  private ExecutorService _executorService;
  /**
   * Besides holding the index, this instance is the lock object for every put, replace, remove,
   * distinct check and the final emptiness check.
   */
  private volatile PositionableEntityFieldIndexer<Long, Long> _fieldIndexer;
  /**
   * Lazy: no chain starts until testConcurrent calls toArray, so building it in setUp schedules
   * nothing.
   */
  private Stream<CompletableFuture<Void>> _futureStream;
  /**
   * Queue values are drawn from 0 to 499 inclusive and serve as row keys of the index.
   */
  private static final int WORK_QUEUE_COUNT = 500;
  /**
   * Number of chains; each chain's index is also its object's primary key, so keys 0..9999 are
   * distinct.
   */
  private static final int ITERATIONS = 10_000;
  private AsyncAppender _asyncAppender;
  private static final Logger LOGGER = Logger.getLogger(FieldIndexerSaTestSuite.class);

  @Before
  public void setUp() {
    // Rows are keyed by the WI_WORK_QUEUE field, and each cached row list is sorted by
    // WI_SEQUENCE.
    _fieldIndexer = new PositionableEntityFieldIndexer<>(
            IPositionable.PositionType.WORK_INSTRUCTION,
            WI_WORK_QUEUE,
            new FieldIndexerCopyOnReadImpl<>(Comparator.comparing(inValueHolder -> {
              Long fieldValue = (Long) inValueHolder.getFieldValue(MovesField.WI_SEQUENCE);
              // A null sequence maps to Long.MAX_VALUE, so holders without one sort after those
              // that have one.
              return (fieldValue != null) ? fieldValue : Long.MAX_VALUE;
            })));
    _executorService = Executors.newWorkStealingPool(16);
    Runnable distinctChecker = getDistinctChecker(_fieldIndexer);
    // One checker instance is shared by every chain that runs the distinct check.
    _futureStream = getFutureStream(WORK_QUEUE_COUNT, _fieldIndexer, _executorService, distinctChecker, ITERATIONS);
  }

  @After
  public void tearDown() {
    // shutdownNow interrupts any task still sleeping; randomDelay logs and swallows that
    // interruption.
    _executorService.shutdownNow();
    _sout.onCompleted();
  }

  @Test()
  public void testConcurrent() {
    StringBuilder log = new StringBuilder(1_000_000);
    // serialize() keeps emissions from many threads within the Observable contract. The buffer
    // holds up to 10,000,000 lines while observeOn appends them one at a time on an io thread.
    _sout.serialize()
         .onBackpressureBuffer(10_000_000)
         .observeOn(Schedulers.io())
         .subscribe(inLine -> log.append(inLine).append('\n'));
    // toArray is the terminal operation that starts all 10,000 chains; allOf completes only after
    // every chain has.
    CompletableFuture<Void> terminatingCompletableFuture = CompletableFuture.allOf(_futureStream.toArray(
            CompletableFuture[]::new));
    // join throws if any chain failed, including an assertion error from the distinct checker, so
    // the next line runs only after success.
    terminatingCompletableFuture.join();
    TestCase.assertFalse(terminatingCompletableFuture.isCompletedExceptionally());
    // Read under the same lock the chains use, so no late step can race the emptiness check.
    synchronized (_fieldIndexer) {
      boolean empty = _fieldIndexer.isEmpty();
      Assert.assertTrue("Expected field indexer to be empty at end of run: " + _fieldIndexer.toString(), empty);
    }
    LogUtils.forceLogAtInfo(LOGGER, log);
  }

  private static Stream<CompletableFuture<Void>> getFutureStream(
          int inWorkQueueCount,
          PositionableEntityFieldIndexer<Long, Long> inFieldIndexer,
          ExecutorService inExecutorService,
          Runnable inDistinctChecker,
          int inIterations) {
    // Each index becomes both the primary key and one independent put, replace, remove chain.
    return IntStream.range(0, inIterations).mapToObj(inValueObjectPrimaryKey -> {
      // Each stage receives the object produced by the previous one, so the removal targets the
      // replacement's row. Each whenComplete sleeps whether or not the stage failed, and passes
      // the result or exception through unchanged.
      CompletableFuture<Void> actor = CompletableFuture
              .supplyAsync(() -> putNewValueObject(inWorkQueueCount, inFieldIndexer, inValueObjectPrimaryKey),
                           inExecutorService)
              .whenComplete((inValueObject, inThrowable) -> randomDelay())
              .thenApplyAsync(inExistingValueObject -> replaceValueObject(inWorkQueueCount,
                                                                          inFieldIndexer,
                                                                          inExistingValueObject),
                              inExecutorService)
              .whenComplete((inValueObject, inThrowable) -> randomDelay())
              .thenAcceptAsync(inReplacedValueObject -> removeValueObject(inFieldIndexer, inReplacedValueObject),
                               inExecutorService)
              .whenComplete((inValueObject, inThrowable) -> randomDelay());

      // Keys 0, 100, …, 9900 give 100 chains that run the check.
      if (inValueObjectPrimaryKey % 100 == 0) {
        // No executor is given, so the check runs on the default async executor rather than on the
        // test's pool.
        actor = actor.thenRunAsync(inDistinctChecker);
      }
      return actor;
    });
  }

  @NotNull
  private static ValueObject putNewValueObject(int inWorkQueueCount,
                                               PositionableEntityFieldIndexer<Long, Long> inFieldIndexer,
                                               long inValue) {
    ValueObject valueObject;
    // Creation, put and log line share one lock, so the log order matches the order of changes to
    // the index.
    synchronized (inFieldIndexer) {
      valueObject = new ValueObject("workInstruction");
      valueObject.setEntityPrimaryKey(inValue);
      // nextLong(500) yields 0..499, the same range the replace step uses.
      valueObject.setFieldValue(WI_WORK_QUEUE, ThreadLocalRandom.current().nextLong(inWorkQueueCount));
      inFieldIndexer.put(valueObject);
      _sout.onNext(
              "[" +
              valueObject.getEntityPrimaryKey() + " -> " +
              valueObject.getFieldValue(WI_WORK_QUEUE) +
              "]");
    }
    return valueObject;
  }

  @NotNull
  private static ValueObject replaceValueObject(int inWorkQueueCount,
                                                PositionableEntityFieldIndexer<Long, Long> inFieldIndexer,
                                                ValueObject inValueObject) {
    ValueObject newValueObject;
    synchronized (inFieldIndexer) {
      // Only WI_WORK_QUEUE is reassigned afterwards. The new queue repeats the old one by chance,
      // about 1 in 500.
      newValueObject = new ValueObject("workInstruction", inValueObject);
      newValueObject.setFieldValue(WI_WORK_QUEUE, ThreadLocalRandom.current().nextLong(inWorkQueueCount));
      //Remove old entry
      inFieldIndexer.remove(inValueObject);
      //Add modified entry
      inFieldIndexer.put(newValueObject);
      // Logs the old row and the new row in one line, for example "[42 <- 7 42 -> 311]".
      _sout.onNext(
              "[" +
              inValueObject.getEntityPrimaryKey() + " <- " +
              inValueObject.getFieldValue(WI_WORK_QUEUE) + " " +
              newValueObject.getEntityPrimaryKey() + " -> " +
              newValueObject.getFieldValue(WI_WORK_QUEUE) +
              "]");
    }
    return newValueObject;
  }

  private static void removeValueObject(PositionableEntityFieldIndexer<Long, Long> inFieldIndexer,
                                        ValueObject inValueObject) {
    synchronized (inFieldIndexer) {
      // The row is taken from the object's own WI_WORK_QUEUE, which is the value set in the
      // replace step.
      inFieldIndexer.remove(inValueObject);
      _sout.onNext(
              "[" +
              inValueObject.getEntityPrimaryKey() + " <- " +
              inValueObject.getFieldValue(WI_WORK_QUEUE) +
              "]");
    }
  }

  private static void randomDelay() {
    try {
      // nextInt(5) is exclusive, so each pause lasts 0 to 4 ms.
      TimeUnit.MILLISECONDS.sleep(ThreadLocalRandom.current().nextInt(5));
    } catch (InterruptedException inE) {
      // Logged and swallowed, so the chain goes on to its next stage.
      LOGGER.error(inE);
    }
  }

  @NotNull
  private static Runnable getDistinctChecker(PositionableEntityFieldIndexer<Long, Long> inFieldIndexer) {
    return () -> {
      synchronized (inFieldIndexer) {
        // Taken under the lock, so no step can change rows while they are counted.
        ImmutableMap<Long, ? extends List<ValueHolder>> snapshot = inFieldIndexer.getIndex();
        // Total entries across all rows.
        long allCount = snapshot.values()
                                .stream()
                                .mapToLong(List::size)
                                .sum();
        // Distinct primary keys. The two counts differ only when a key sits in more than one row;
        // for example, rows {3:[k7], 9:[k7]} give an allCount of 2 and a distinctCount of 1.
        long distinctCount = snapshot.values()
                                     .stream()
                                     .flatMap(inLongValueHolderMap -> inLongValueHolderMap.stream())
                                     .map(ValueHolder::getEntityPrimaryKey)
                                     .distinct()
                                     .count();
        _sout.onNext("asserting distinct: " + distinctCount + ", " + allCount);
        if (distinctCount != allCount) {
          // Logged before the assertion because assertEquals throws and would skip the
          // diagnostics.
          logDuplicates(snapshot, allCount, distinctCount);
        }
        Assert.assertEquals("Failed: " + distinctCount + ", " + allCount, distinctCount, allCount);
      }
    };
  }

  private static void logDuplicates(ImmutableMap<Long, ? extends List<ValueHolder>> inSnapshot,
                                    long inAllCount,
                                    long inDistinctCount) {
    LogUtils.forceLogAtInfo(LOGGER, "Distinct check failed: " + inDistinctCount + ", " + inAllCount);
    Set<Long> seen = new HashSet<>();
    // seen.add returns false from a key's second occurrence onward, so the list holds only repeat
    // holders; for k7 in two rows, it holds one entry.
    List<ValueHolder> duplicates = inSnapshot.entrySet()
                                             .stream()
                                             .flatMap(inEntry -> inEntry.getValue().stream())
                                             .filter(inValueHolder -> !seen.add((Long) inValueHolder
                                                     .getEntityPrimaryKey()))
                                             .collect(Collectors.toList());
    _sout.onNext("distinct: " + inDistinctCount +
                 "\n seen size: " + seen.size() +
                 ", seen: " + seen +
                 " duplicates: " + duplicates);
    List<Serializable> dupVHKeys = duplicates.stream()
                                             .map(ValueHolder::getEntityPrimaryKey)
                                             .collect(Collectors.toList());
    // Keeps every row that holds any duplicate key, so both the stale row and the current row
    // appear in the log.
    List<? extends Map.Entry<Long, ? extends List<ValueHolder>>> entriesOfDuplicates = inSnapshot.entrySet()
                                                                                                 .stream()
                                                                                                 .filter(inRow -> inRow
                                                                                                         .getValue()
                                                                                                         .stream()
                                                                                                         .map(ValueHolder::getEntityPrimaryKey)
                                                                                                         .anyMatch(dupVHKeys::contains))
                                                                                                 .collect(Collectors.toList());
    _sout.onNext("Entries of duplicates: " + entriesOfDuplicates.toString());
  }

}
