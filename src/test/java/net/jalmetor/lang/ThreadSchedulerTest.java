/*
 * Checks ThreadScheduler in two setups. The first gets it from a Guice injector built with
 * M3GuiceModule: submitted and scheduled work waits until the LifeCycleManager's config event
 * fires, and a background thread fires that event after a 100 ms sleep. The second builds a
 * scheduler with its own pool and checks delayed, repeating and daily runs, timing the delay with
 * System.nanoTime and polling the daily future's remaining delay.
 */
package net.jalmetor.lang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.jalmetor.chrono.TimeOnly;
import net.jalmetor.guice.LifeCycleManager;
import net.jalmetor.guice.M3GuiceModule;

import org.junit.Test;

public class ThreadSchedulerTest {
  /**
   * Builds a task whose only effect is to decrement the given latch, so a test can await the latch
   * to learn that the task ran.
   */
  static Runnable countDown(final CountDownLatch latch) {
    return new Runnable() { public void run() { latch.countDown(); } };
  }

  @Test
  public void injectedSchedulerRunsQueuedTasksWhenConfigFires() throws Exception {
    final Injector injector = Guice.createInjector(new M3GuiceModule());
    ThreadScheduler scheduler = injector.getInstance(ThreadScheduler.class);
    CountDownLatch ran = new CountDownLatch(1);
    Future<?> queued = scheduler.submit("queued", countDown(ran));
    // Canceled before the scheduler starts, this task must still report CancellationException once
    // the scheduler is running.
    Future<?> canceled = scheduler.schedule("canceled", new TimeDuration("1ms"), countDown(ran));
    canceled.cancel(false);
    try {
      // The 50 ms wait must time out, showing that submit only queues the task while the scheduler
      // is not started.
      queued.get(50, TimeUnit.MILLISECONDS);
      fail("not started yet");
    }
    catch (TimeoutException expected) {
    }
    assertFalse(scheduler.isStarted());

    // The 100 ms sleep lets the main thread block in queued.get first, so the queued task is
    // released by the config event rather than by an earlier start.
    new Thread() {
      public void run() {
        ThreadX.sleep(100);
        injector.getInstance(LifeCycleManager.class).config.fire();
      }
    }.start();
    // A Runnable's future yields null once it has run.
    assertNull(queued.get(10, TimeUnit.SECONDS));
    assertTrue(scheduler.isStarted());
    assertTrue(ran.await(1, TimeUnit.SECONDS));
    try {
      canceled.get();
      fail("canceled before start");
    }
    catch (CancellationException expected) {
    }
  }

  @Test
  public void ownPoolSchedulesDelayedRepeatingAndDaily() throws Exception {
    // Built directly rather than injected, and the test gets results from it without firing any
    // config event.
    ThreadScheduler scheduler = new ThreadScheduler(2, true);
    long start = System.nanoTime();
    // get returns only after the 100 ms delayed task has finished, so the nanoseconds elapsed
    // since start must be at least 100 ms.
    scheduler.schedule("delayed", new TimeDuration("100ms"), countDown(new CountDownLatch(1))).get(10, TimeUnit.SECONDS);
    assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(100));

    CountDownLatch repeats = new CountDownLatch(3);
    // With a 20 ms period, three runs should finish well inside the 10 s await, and cancel(false)
    // then stops further runs.
    ScheduledFuture<?> repeating = scheduler.scheduleRepeating("repeating", new TimeDuration("20ms"), countDown(repeats));
    assertTrue(repeats.await(10, TimeUnit.SECONDS));
    repeating.cancel(false);

    CountDownLatch daily = new CountDownLatch(1);
    // The first run is two seconds from now, inside the 10 s await; the next should then be about
    // a day later.
    ScheduledFuture<?> future = scheduler.scheduleDaily("daily", new TimeOnly().add(new TimeDuration("2s")), countDown(daily));
    assertTrue(daily.await(10, TimeUnit.SECONDS));
    // the pool sets the next run time only after the task returns
    for (int i = 0; i < 100 && future.getDelay(TimeUnit.HOURS) < 23; i++) ThreadX.sleep(10);
    // Truncated to whole hours, a delay just under 24 hours reads 23, while a delay of a few
    // seconds reads 0.
    assertTrue("next run a day later", future.getDelay(TimeUnit.HOURS) >= 23);
    scheduler.shutdown();
  }
}
