/*
 * Exercises RxJava 1 operators in standalone tests: publish/connect and refCount sharing, groupBy
 * with per-key BehaviorSubjects, running totals with scan over RxMap put and remove streams, and
 * backpressure when fast and slow consumers share one source. setUp and tearDown run under both
 * JUnit and TestNG, creating and releasing the composite subscription and the 16-thread scheduler
 * that tests share. The backpressure tests combine the private helpers: a shared-source builder, a
 * per-consumer supplier, fast and slow subscriber helpers that count down a common latch on error
 * or completion, and a push loop that paces emissions.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ImmutableList;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.RxMap;
import com.talbero.framework.util.LogUtils;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.stream.LongStream;

import junit.framework.Assert;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.Subscription;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class RxPlaygroundSaTestSuite {
  /**
   * Collects subscriptions that tests add so tearDown can unsubscribe them all at once; rebuilt
   * empty before each test.
   */
  private CompositeSubscription _subs;
  /**
   * Scheduler over a 16-thread pool used by the shared-source helpers and the per-consumer
   * observeOn stages.
   */
  private Scheduler _scheduler;
  private static final Logger LOGGER = Logger.getLogger(RxPlaygroundSaTestSuite.class);

  @Before
  @BeforeMethod
  public void setUp() throws Exception
  {
    // Subscriptions.from() with no arguments gives an empty CompositeSubscription.
    _subs = Subscriptions.from();
    _scheduler = Schedulers.from(Executors.newFixedThreadPool(16));
  }

  @After
  @AfterMethod
  public void tearDown() throws Exception
  {
    // Unsubscribing first stops any still-running chains before the standard RxJava schedulers are
    // shut down.
    _subs.unsubscribe();
    Schedulers.shutdown();
  }

  @Test
  public void testRxConnectableObservable() throws InterruptedException, TimeoutException, BrokenBarrierException {
    // Two parties: each await blocks until a second thread also arrives, or fails after 5 seconds.
    final CyclicBarrier coldEvenObservableCyclicBarrier = new CyclicBarrier(2);
    // publish() makes range inert until connect(), so every subscriber below attaches before any
    // value flows.
    ConnectableObservable<Integer> rangeObservable = Observable.range(0, 10)
        .doOnNext(value -> {
          LogUtils.forceLogAtInfo(LOGGER, String.format("Emitting %d", value));
        }).publish();

    final Scheduler evenScheduler = Schedulers.from(Executors.newFixedThreadPool(2));
    // Not shared: each subscription to evenObservable subscribes separately to rangeObservable, so
    // this filter runs once per value per subscription.
    Observable<Integer> evenObservable = rangeObservable
        .filter(value -> {
          LogUtils.forceLogAtInfo(LOGGER, String.format("filtering even %d", value));
          return value % 2 == 0;
        })
        .observeOn(evenScheduler);

    evenObservable.subscribe(
        value -> {
          try {
            LogUtils.forceLogAtInfo(LOGGER, String.format("Even: %d", value));
            coldEvenObservableCyclicBarrier.await(5L, TimeUnit.SECONDS);
          } catch (InterruptedException | BrokenBarrierException | TimeoutException e) {
            Assert.fail("e: " + e + ", message: " + e.getMessage());
          }
        }, throwable -> LOGGER.error(throwable));

    // publish().refCount() connects on the first subscriber and shares that one upstream
    // subscription, so this odd filter runs once per value, not once per subscriber.
    Observable<Integer> oddObservable = rangeObservable
        .filter(value -> {
          LogUtils.forceLogAtInfo(LOGGER, String.format("Filtering odd %d", value));
          return value % 2 != 0;
        })
        .publish()
        .refCount();

    // Second subscription to evenObservable, adding a multiple-of-4 filter and another observeOn
    // hop; it passes 0, 4 and 8 and joins the same barrier as the even subscriber.
    evenObservable
        .filter(value -> {
          LogUtils.forceLogAtInfo(LOGGER, String.format("Filtering even quads %d", value));
          return value % 4 == 0;
        })
        .observeOn(evenScheduler)
        .subscribe(
        value -> {
          LogUtils.forceLogAtInfo(LOGGER, String.format("Even divisible by 4 %d", value));
          try {
            coldEvenObservableCyclicBarrier.await(5L, TimeUnit.SECONDS);
          } catch (InterruptedException | BrokenBarrierException | TimeoutException e) {
            Assert.fail("e: " + e + ", message: " + e.getMessage());
          }
        }, throwable -> LOGGER.error(throwable));

    oddObservable.subscribe(value -> {LogUtils.forceLogAtInfo(LOGGER, String.format("Odd: %d", value));});

    oddObservable
        .filter(value -> {
          LogUtils.forceLogAtInfo(LOGGER, String.format("Filtering odd triples %d", value));
          return value % 3 == 0;
        })
        .subscribe(
            value -> LogUtils.forceLogAtInfo(LOGGER, String.format("Odd divisible by 3 %d", value)),
            throwable -> LOGGER.error(throwable));
    // range has no scheduler, so all ten values run through doOnNext and the filters on this
    // thread; evens are then handed to evenScheduler threads by observeOn.
    rangeObservable.connect();

    int count = 0;
    try {
      // CyclicBarrier.await returns the arrival index: parties minus one for the first to arrive,
      // 0 for the one that trips the barrier.
      count = coldEvenObservableCyclicBarrier.await(5L, TimeUnit.SECONDS);
    } catch (InterruptedException | BrokenBarrierException | TimeoutException e) {
      Assert.fail("e: " + e + ", message: " + e.getMessage() + ", count: " + count);
    }
  }

  @Test
  public void testOrderedConcurrentEvents()
  {
    final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(4);
    ImmutableList<Integer> initialItems = ImmutableList.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
    final ArrayDeque<Integer> createdItems =
        new ArrayDeque<>(ImmutableList.of(10, 11, 12, 13, 14, 15, 16, 17, 18, 19));
    final ArrayDeque<Integer> updatedItems =
        new ArrayDeque<>(ImmutableList.of(101, 111, 121, 131, 141, 151, 161, 171, 181, 191));
    final ArrayDeque<Integer> removedItems =
        new ArrayDeque<>(ImmutableList.of(101, 111, 121, 131, 141, 151, 161, 171, 181, 191));

    // Capacity 1 means each producer can hand over one item at a time.
    final BlockingQueue<Integer> creationQueue = new ArrayBlockingQueue<>(1);
    final BlockingQueue<Integer> updateQueue = new ArrayBlockingQueue<>(1);
    final BlockingQueue<Integer> removeQueue = new ArrayBlockingQueue<>(1);

    // The create body runs at subscription to the source, which publish() defers until connect();
    // poll() returns null at once on an empty queue, so the loop spins until ten items have been
    // emitted. startWith puts 0 to 9 ahead of them.
    final ConnectableObservable<Integer> creationObservable = Observable.<Integer>create(subscriber -> {
      scheduledExecutorService.submit(() -> {
        LogUtils.forceLogAtInfo(LOGGER, "creationObservable onSubscribe");
        int count = 0;
        while (count < 10) {
          final Integer polled = creationQueue.poll();
          if (polled != null) {
            LogUtils.forceLogAtInfo(LOGGER, "create: " + polled);
            count++;
            subscriber.onNext(polled);
          }
        }

        LogUtils.forceLogAtInfo(LOGGER, "end create " + count);
      });
    }).startWith(initialItems).publish();

    final ConnectableObservable<Integer> updateObservable = Observable.<Integer>create(subscriber -> {
      scheduledExecutorService.submit(() -> {
        LogUtils.forceLogAtInfo(LOGGER, "updateObservable onSubscribe");
        int count = 0;
        while (count < 10) {
          final Integer polled = updateQueue.poll();
          if (polled != null) {
            LogUtils.forceLogAtInfo(LOGGER, "update: " + polled);
            count++;
            subscriber.onNext(polled);
          }
        }

        LogUtils.forceLogAtInfo(LOGGER, "end update " + count);
      });
    }).publish();

    final ConnectableObservable<Integer> removeObservable = Observable.<Integer>create(subscriber -> {
      scheduledExecutorService.submit(() -> {
        LogUtils.forceLogAtInfo(LOGGER, "updateObservable onSubscribe");
        int count = 0;
        while (count < 10) {
          final Integer polled = removeQueue.poll();
          if (polled != null) {
            LogUtils.forceLogAtInfo(LOGGER, "update: " + polled);
            count++;
            subscriber.onNext(polled);
          }
        }

        LogUtils.forceLogAtInfo(LOGGER, "end update " + count);
      });
    }).publish();

    // Concurrent set sized for 30 entries, the initial, created and updated counts of 10 each.
    Set<Integer> results = Collections.newSetFromMap(new ConcurrentHashMap<>(
        initialItems.size() + createdItems.size() + updatedItems.size()));

    // Adds every emitted value, starting with 0 to 9 from startWith.
    creationObservable.subscribe(new Observer<Integer>() {
      @Override
      public void onCompleted() {
        LOGGER.info("Completed");
      }

      @Override
      public void onError(Throwable inThrowable) {
        LOGGER.error(inThrowable);
      }

      @Override
      public void onNext(Integer inInteger) {
        results.add(inInteger);
      }
    });

    // Removes each value it receives from the same set, so additions and removals meet in one
    // concurrent collection.
    removeObservable.subscribe(new Observer<Integer>() {
      @Override
      public void onCompleted() {
        LOGGER.info("Completed");
      }

      @Override
      public void onError(Throwable inThrowable) {
        LOGGER.error(inThrowable);
      }

      @Override
      public void onNext(Integer inInteger) {
        results.remove(inInteger);
      }
    });
  }

  @Test
  @Ignore
  public void testInterleaving() throws InterruptedException
  {
    final Scheduler threadPoolScheduler = Schedulers.from(Executors.newCachedThreadPool());
    // publish() lets both buffer subscribers attach before any of the 100000 values is emitted.
    final ConnectableObservable<Integer> interval = Observable.range(0, 100000).publish();
    final CountDownLatch latch = new CountDownLatch(2);
    final Set<Integer> results = Collections.newSetFromMap(new ConcurrentHashMap<>());

    // buffer emits a list every 10 ms on the pool and flushes the remainder on completion; this
    // subscriber adds each list to results.
    _subs.add(interval.buffer(10L, TimeUnit.MILLISECONDS, threadPoolScheduler).subscribeOn(threadPoolScheduler).subscribe(new Observer<List<Integer>>()
    {
      @Override
      public void onCompleted()
      {
        LOGGER.info("Completed additions");
        latch.countDown();
      }

      @Override
      public void onError(Throwable inThrowable)
      {
        LOGGER.error(inThrowable);
      }

      @Override
      public void onNext(List<Integer> inList)
      {
        results.addAll(inList);
      }
    }));
    // Same buffering on the same published source, but removing each list, so once both streams
    // finish every value has been added and removed.
    _subs.add(interval.buffer(10L, TimeUnit.MILLISECONDS, threadPoolScheduler).subscribeOn(threadPoolScheduler).subscribe(new Observer<List<Integer>>()
    {
      @Override
      public void onCompleted()
      {
        LOGGER.info("Completed remove");
        latch.countDown();
      }

      @Override
      public void onError(Throwable inThrowable)
      {
        LOGGER.error(inThrowable);
      }

      @Override
      public void onNext(List<Integer> inList)
      {
        results.removeAll(inList);
      }
    }));

    interval.connect();

    // Each subscriber counts down once on completion; the test fails if both have not completed
    // within 30 seconds.
    if (!latch.await(30, TimeUnit.SECONDS))
    {
      Assert.fail();
    }

    Assert.assertTrue(results.isEmpty());
  }

  @Test
  public void testKeyedSubscribers()
  {
    final Map<String, Observable<Tuple<String, Long>>> observables = new ConcurrentHashMap<>();
    final PublishSubject<Tuple<String, Long>> sourceSubject = PublishSubject.create();

    // PublishSubject and groupBy are synchronous here, so each onNext below registers a new key's
    // observable in the map before returning.
    sourceSubject.groupBy(pair -> pair.getFirst()).subscribe(
        group -> {
          // A BehaviorSubject replays its latest value to late subscribers, which is why
          // subscriptions made after the first four pushes still see a value.
          final BehaviorSubject<Tuple<String, Long>> nameProcessor = BehaviorSubject.create();
          group.subscribe(nameProcessor::onNext);
          observables.put(group.getKey(), nameProcessor.asObservable());
        }
    );

    sourceSubject.onNext(Tuple.create("Quinn", 0l));
    sourceSubject.onNext(Tuple.create("Quinn", 1l));
    sourceSubject.onNext(Tuple.create("Rowan", 5l));
    sourceSubject.onNext(Tuple.create("Quinn", 8l));

    // At this point the Rowan subject holds 5, so this subscriber logs 5 immediately.
    final Observable<Tuple<String, Long>> rowanSubject = observables.get("Rowan");
    _subs.add(rowanSubject.subscribe(value ->
    LogUtils.forceLogAtInfo(LOGGER, "For Rowan: " + value.getSecond())));

    // scan without a seed emits the first value unchanged, so the count starts at 1; for Rowan the
    // sum chain below likewise logs 5.
    _subs.add(
        rowanSubject
            .map(pair -> 1l)
            .scan((Long total, Long incrament) -> total + incrament)
            .subscribe(count -> LogUtils.forceLogAtInfo(LOGGER, "Rowan called: " + count + " times")));

    _subs.add(
        rowanSubject
            .map(pair -> pair.getSecond())
            .scan((Long runningSum, Long value) -> runningSum + value)
            .subscribe(sum -> LogUtils.forceLogAtInfo(LOGGER, "Rowan sum: " + sum)));

    // The Quinn subject holds 8, its latest value; 0 and 1 were emitted before anyone subscribed
    // and are not replayed.
    final Observable<Tuple<String, Long>> quinnSubject = observables.get("Quinn");
    _subs.add(quinnSubject.subscribe(value ->
        LogUtils.forceLogAtInfo(LOGGER, "For Quinn: " + value.getSecond())));

    _subs.add(
        quinnSubject
            .map(pair -> 1l)
            .scan((Long total, Long incrament) -> total + incrament)
            .subscribe(count -> LogUtils.forceLogAtInfo(LOGGER, "Quinn called: " + count + " times")));

    _subs.add(
        quinnSubject
            .map(pair -> pair.getSecond())
            .scan((Long runningSum, Long value) -> runningSum + value)
            .subscribe(sum -> LogUtils.forceLogAtInfo(LOGGER, "Quinn sum: " + sum)));

    // Reaches every Quinn chain: the count goes from 1 to 2 and the sum from 8 to 18.
    sourceSubject.onNext(Tuple.create("Quinn", 10l));
  }

  @Test
  public void testPutRemoveBalance()
  {
    final Map<Long, String> items = new ConcurrentHashMap<>();

    items.put(10l, "ten");
    items.put(11l, "eleven");

    final RxMap<Long, String> rxItems = new RxMap<>("test",items);
    final Observable<Long> putObservable = rxItems.getPutObservable().map(value -> 1l);
    final Observable<Long> removeObservable = rxItems.getRemoveObservable().map(value -> -1l);
    // The seed is read once, here; scan emits it first, then adds +1 per put and -1 per remove.
    // From a seed of 2, the calls below give 3, 4, 5, 4, 5, 4, 5.
    final Observable<Long> itemsCount = putObservable.mergeWith(removeObservable).scan((long)rxItems.size(), (total, value) -> total + value);
    _subs.add(itemsCount.subscribe(total -> LogUtils.forceLogAtInfo(LOGGER, "Sub1: "+total)));
    // Each subscribe runs its own scan from the same seed, so Sub1 and Sub2 log separate but equal
    // sequences.
    _subs.add(itemsCount.subscribe(total -> LogUtils.forceLogAtInfo(LOGGER, "Sub2: "+total)));

    rxItems.put(0l, "zero");
    rxItems.put(1l, "one");
    rxItems.put(2l, "two");
    rxItems.remove(10l);
    rxItems.put(3l, "three");
    rxItems.remove(3l);
    rxItems.put(4l, "four");

    LogUtils.forceLogAtInfo(LOGGER, "Total read rxItem count: " + rxItems.values().size());
  }

  @Test
  public void testBackPressureBuffer()
  {
    final PublishSubject<Long> publishSubject = PublishSubject.create();
    // Scheduling on Schedulers.immediate() keeps delivery on the emitting thread, and refCount
    // connects on the subscribe below.
    final Observable<Long> shared =
        publishSubject.observeOn(Schedulers.immediate()).publish().refCount();

    shared.doOnNext((value) -> LOGGER.info("got " + value))
        .subscribe(LOGGER::info,
            throwable -> LOGGER.info("error: " + throwable),
            () -> LOGGER.info("done"));

    final AtomicLong currentProduced = new AtomicLong();


    // Emits 0 through 11 inclusive, twelve values, each logged twice: by doOnNext and then by
    // LOGGER::info.
    LongStream.rangeClosed(0, 11).forEach(publishSubject::onNext);
    publishSubject.onCompleted();
  }

  @Test
  public void testPublishProcessorDropsSlowConsumerOnDedicatedDownstreamBufferedObservable() throws InterruptedException
  {
    final PublishSubject<Integer> source = PublishSubject.create();

    final CountDownLatch countDownLatch = new CountDownLatch(2);

    final Observable<Integer> integerObservable = createSharedObservable(source);
    // Called once per consumer, so each gets its own 1000-item buffer and observeOn queue behind
    // the shared source.
    final Supplier<Observable<Integer>> observableSupplier = () -> integerObservable.onBackpressureBuffer(1000).observeOn(_scheduler);

    Subscription fastSubscription = subscribeFastConsumer(countDownLatch, observableSupplier);
    Subscription slowSubscription = subscribeSlowConsumer(countDownLatch, observableSupplier);

    // The loop takes at least 1.5 s; at 200 ms per item the slow consumer finishes only about
    // eight items, far fewer than its 1000-item buffer needs to stay under capacity.
    for(int i = 0; i < 1500; ++i) {
      source.onNext(i);
      TimeUnit.MILLISECONDS.sleep(1);
    }

    // These checks read subscription state while items are still being pushed; the slow one ended
    // by error, the fast one is still running.
    Assert.assertTrue(slowSubscription.isUnsubscribed());
    Assert.assertFalse(fastSubscription.isUnsubscribed());

    source.onCompleted();

    // Waits for both consumers' terminal callbacks; the return value is not checked.
    countDownLatch.await(10000, TimeUnit.MILLISECONDS);

    Assert.assertTrue(fastSubscription.isUnsubscribed());
  }

  @Test
  public void testPublishProcessorDropsSlowConsumerOnDedicatedDownstreamNonBufferedObservable() throws InterruptedException
  {
    final PublishSubject<Integer> source = PublishSubject.create();

    final CountDownLatch countDownLatch = new CountDownLatch(2);

    final Observable<Integer> integerObservable = createSharedObservable(source);
    // Without onBackpressureBuffer each consumer has only observeOn's own bounded queue, and
    // share() requests from upstream only as much as its slowest subscriber has requested.
    final Supplier<Observable<Integer>> observableSupplier = () -> integerObservable.observeOn(_scheduler);

    Subscription fastSubscription = subscribeFastConsumer(countDownLatch, observableSupplier);
    Subscription slowSubscription = subscribeSlowConsumer(countDownLatch, observableSupplier);

    for(int i = 0; i < 1500; ++i) {
      source.onNext(i);
      TimeUnit.MILLISECONDS.sleep(1);
    }

    Assert.assertTrue(slowSubscription.isUnsubscribed());
    Assert.assertTrue(fastSubscription.isUnsubscribed());

    source.onCompleted();

    countDownLatch.await(10000, TimeUnit.MILLISECONDS);
  }

  /**
   * Builds one hot, shared stream: logs each signal, moves delivery to _scheduler, and share()
   * gives all subscribers a single upstream subscription.
   */
  private Observable<Integer> createSharedObservable(PublishSubject<Integer> inSource) {
    return inSource
        .doOnCompleted(() -> LogUtils.forceLogAtInfo(LOGGER, "source on complete"))
        .doOnError(throwable -> LOGGER.error("Source error: " + throwable))
        .doOnNext(value -> LogUtils.forceLogAtInfo(LOGGER, "source onNext: " + value))
        .observeOn(_scheduler)
        .share();
  }

  /**
   * Runs slowCompute per item; an error (such as buffer overflow) or completion counts the latch
   * down once, so either outcome releases the waiting test.
   */
  private Subscription subscribeSlowConsumer(CountDownLatch inCountDownLatch, Supplier<Observable<Integer>> inObservableSupplier) {
    return inObservableSupplier.get()
        .subscribe(
            this::slowCompute,
            throwable -> {
              LogUtils.forceLogAtInfo(LOGGER, "slow consumer caused buffer overflow, cancelling subscriber, error: " + throwable + "\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
              inCountDownLatch.countDown();
            },
            () -> {
              LogUtils.forceLogAtInfo(LOGGER,"slow consumer completed");
              inCountDownLatch.countDown();
            });
  }

  /**
   * Same wiring as the slow consumer, with compute's 1 ms per item.
   */
  private Subscription subscribeFastConsumer(CountDownLatch inCountDownLatch, Supplier<Observable<Integer>> inObservableSupplier) {
    return inObservableSupplier.get()
        .subscribe(
            this::compute,
            throwable -> {
              LogUtils.forceLogAtInfo(LOGGER, "fast consumer caused buffer overflow, cancelling subscriber, error: " + throwable + "\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
              inCountDownLatch.countDown();
            },
            () -> {
              LogUtils.forceLogAtInfo(LOGGER,"fast consumer completed");
              inCountDownLatch.countDown();
            });
  }

  @Test
  public void testPublishProcessorFailsWithSlowConsumerOnSharedBufferedObservable() throws InterruptedException
  {
    final PublishSubject<Integer> source = PublishSubject.create();
    final CountDownLatch countDownLatch = new CountDownLatch(2);

    // A single 1001-item buffer sits before observeOn and share, so both consumers draw from one
    // buffer; 1000 pushed items fit without overflow.
    final Observable<Integer> integerObservable = getBufferedSharedIntegerObservable(source, countDownLatch);

    Supplier<Observable<Integer>> observableSupplier = () -> integerObservable;
    subscribeFastConsumer(countDownLatch, observableSupplier);
    subscribeSlowConsumer(countDownLatch, observableSupplier);

    pushItems(source);

    source.onCompleted();
    // The latch of 2 is also counted down by the source's doOnCompleted, so it can open after
    // completion plus one consumer's terminal callback.
    countDownLatch.await(10000, TimeUnit.MILLISECONDS);
  }

  /**
   * Like the buffered variant but with no onBackpressureBuffer, so the shared observeOn queue is
   * the only buffer; the latch is counted down when the source completes.
   */
  private Observable<Integer> getSharedIntegerObservable(PublishSubject<Integer> inSource, CountDownLatch inCountDownLatch) {
    return inSource
        .doOnCompleted(() -> {
          LogUtils.forceLogAtInfo(LOGGER, "source on complete");
          inCountDownLatch.countDown();
        })
        .doOnError(throwable -> LOGGER.error("Source error: " + throwable))
        .observeOn(_scheduler)
        .share();
  }

  /**
   * Source completion counts the latch down, onBackpressureBuffer(1001) absorbs what the
   * PublishSubject emits faster than requested, and share() runs one buffer for all subscribers.
   */
  private Observable<Integer> getBufferedSharedIntegerObservable(PublishSubject<Integer> inSource, CountDownLatch inCountDownLatch) {
    return inSource
        .doOnCompleted(() -> {
          LogUtils.forceLogAtInfo(LOGGER, "source on complete");
          inCountDownLatch.countDown();
        })
        .doOnError(throwable -> LOGGER.error("Source error: " + throwable))
        .onBackpressureBuffer(1001)
        .observeOn(_scheduler)
        .share();
  }

  /**
   * Pushes 0 to 999 with at least a 1 ms pause after each, so pushing takes at least one second.
   */
  private void pushItems(PublishSubject<Integer> inSource) throws InterruptedException {
    for(int i = 0; i < 1000; ++i) {
      inSource.onNext(i);
      TimeUnit.MILLISECONDS.sleep(1);
    }
  }

  /**
   * Blocks the delivering thread 200 ms per item; an interrupt is logged and the item counts as
   * handled.
   */
  private void slowCompute(Integer inValue) {
    try {
      LogUtils.forceLogAtInfo(LOGGER, inValue + " slow");
      TimeUnit.MILLISECONDS.sleep(200);
    } catch (InterruptedException e) {
      LogUtils.forceLogAtInfo(LOGGER, e.toString() + ":" + Arrays.toString(e.getStackTrace()));
    }
  }

  /**
   * Blocks 1 ms per item, fast enough to keep up with the 1 ms pacing of the push loops.
   */
  private void compute(Integer inValue) {
    try {
      LogUtils.forceLogAtInfo(LOGGER, inValue + " fast");
      TimeUnit.MILLISECONDS.sleep(1);
    } catch (InterruptedException e) {
      LogUtils.forceLogAtInfo(LOGGER, e.toString() + ":" + Arrays.toString(e.getStackTrace()));
    }
  }

}
