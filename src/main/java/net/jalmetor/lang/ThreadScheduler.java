/*
 * Wraps a ScheduledExecutorService so tasks can be submitted before the scheduler is started.
 * Until start() runs, each call records an Action in a pending list and hands back a proxy future.
 * start() then applies the pending actions in order, sets the list to null to mark the scheduler
 * as started, and wakes any thread blocked on a proxy. After that, calls go straight to the
 * executor. Every runnable passes through the RunnableWrapper with its task name, and the
 * scheduler's own monitor guards both the pending list and the state of each proxy.
 */
package net.jalmetor.lang;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import net.jalmetor.chrono.TimeOnly;
import net.jalmetor.guice.LifeCycleListeners;
import net.jalmetor.guice.LifeCycleManager;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * A facility to easily schedule your tasks for execution.  It can handle lazy starting, giving the failsafe 
 * ability to queue up tasks when it's not started, but once started, it will immediately actually schedule these
 * tasks for execution.
 * 
 * <table style="border-collapse: collapse;">
 * <tbody>
 * <tr><td colspan="4"><h3>Usage Examples</h3></td></tr>
 * <tr><td colspan="4">Creating with workers that will start running immediately, at the time object is created</td></tr>
 * <tr><td style="width: 30px"></td><td colspan="3"><pre>
 * ThreadScheduler scheduler = new ThreadScheduler(3,true);
 * scheduler.scheduleRepeating("twice per hour", new TimeDuration("30m"), new Runnable() { ... });
 * scheduler.schedule("one second delay", new TimeDuration("1s"), new Runnable() { ... });
 * scheduler.scheduleRepeating("every 15 min", new TimeDuration("15m"), true, new Runnable() { ... });
 * </pre></td></tr>
 * <tr><td colspan="4">Creating with workers that won't start running until <code>start()</code> is called</td></tr>
 * <tr><td style="width: 30px"></td><td colspan="3"><pre>
 * ThreadScheduler scheduler = new ThreadScheduler(3,false);
 * scheduler.scheduleRepeating("twice per hour", new TimeDuration("30m"), new Runnable() { ... });
 * scheduler.schedule("one second delay", new TimeDuration("1s"), new Runnable() { ... });
 * scheduler.scheduleRepeating("every 15 min", new TimeDuration("15m"), true, new Runnable() { ... });
 * // ... do some other initialization  ...
 * scheduler.start();
 * </pre></td></tr>
 * </tbody>
 * </table>
 * 
 * @see TimeOnly
 * @see TimeDuration
 */
@Singleton
public class ThreadScheduler {
	Logger logger = LoggerHelper.getLogger();

	/**
	 * Executor that receives every action once it is applied; set only by the constructors.
	 */
	ScheduledExecutorService _delegate;
	RunnableWrapper _runnableWrapper;
	/**
	 * Pending actions in submission order; null means started, and it is volatile so isStarted can
	 * read it without taking the lock.
	 */
	volatile List<Action> _actionsToScheduleOnStart = new ArrayList<Action>();
	public ThreadScheduler(ScheduledExecutorService delegate, boolean startRightAway, RunnableWrapper runnableWrapper) {
		_delegate = delegate;
		_runnableWrapper = runnableWrapper;
		if ( startRightAway ) start();
	}
	/**
	 * Under injection, start() is deferred until the LifeCycleManager reports that configuration
	 * is complete.
	 */
	@Inject
	public ThreadScheduler(LifeCycleManager lifeCycleManager, ScheduledExecutorService delegate, RunnableWrapper runnableWrapper) {
		_delegate = delegate;
		_runnableWrapper = runnableWrapper;
		lifeCycleManager.config.add(new LifeCycleListeners.Config(){
			@Override public void configComplete() throws Exception {
				ThreadScheduler.this.start();
			}});
	}
	public ThreadScheduler(int numScheduledWorkers,boolean startRightAway) {
		// Builds a private pool whose threads are set up by initializeThread, numbered 1, 2, 3...
		// by a per-factory counter.
		_delegate = Executors.newScheduledThreadPool(numScheduledWorkers, new ThreadFactory(){
			AtomicInteger _threadCount = new AtomicInteger();
			@Override public Thread newThread(Runnable runnable) {
		        Thread thread = new Thread(runnable);
		        initializeThread(thread, _threadCount.incrementAndGet());
		        return thread;
			}});
		_runnableWrapper = new DefaultRunnableWrapper();
		if ( startRightAway ) start();
	}

	public Future<?> submit(final String name, final Runnable originalRunnable) {
		return process(new Action(){
			@Override Future<?> apply() {
				Runnable runnable = wrapRunnable(name, originalRunnable);
				return _delegate.submit(runnable);
			}});
	}

	/**
	 * Delegates to the four-argument overload with startRightAway true, so the first run is
	 * immediate.
	 */
	public ScheduledFuture<?> scheduleRepeating(final String name, final TimeDuration frequency, final Runnable originalRunnable) {
		return processSF(new Action(){
			@Override Future<?> apply() {
				return scheduleRepeating(name, frequency, true, originalRunnable);
			}});
	}

	public ScheduledFuture<?> schedule(final String name, final TimeDuration delay, final Runnable originalRunnable) {
		return processSF(new Action(){
			@Override Future<?> apply() {
				Runnable runnable = wrapRunnable(name, originalRunnable);
				return _delegate.schedule(runnable, delay.inMilliseconds(), TimeUnit.MILLISECONDS);
			}});
	}

	/**
	 * The delay is computed when the action is applied, so a call queued before start() measures
	 * from the time start() runs, not from the time of the call.
	 */
	public ScheduledFuture<?> scheduleDaily(final String name, final TimeOnly time, final Runnable originalRunnable) {
		return processSF(new Action(){
			@Override Future<?> apply() {
				Runnable runnable = wrapRunnable(name, originalRunnable);
				TimeOnly now = new TimeOnly();
				TimeDuration oneDay = new TimeDuration("1 day");
				long millisInDay = oneDay.inMilliseconds();
				long nowInMillis = now.inMillis();
				long timeInMillis = time.inMillis();
				TimeDuration delay;
				// If the target time has already passed today, the delay wraps to the next day:
				// with a target of 7,200,000 and now at 82,800,000, delay = 7,200,000 + 86,400,000
				// - 82,800,000 = 10,800,000 ms (3 hours); equal values give a zero delay and an
				// immediate first run.
				if ( nowInMillis > timeInMillis ) delay = TimeDuration.fromMilliseconds(timeInMillis+millisInDay-nowInMillis);
				else delay = TimeDuration.fromMilliseconds(timeInMillis-nowInMillis);
				return _delegate.scheduleAtFixedRate(runnable, delay.inMilliseconds(), oneDay.inMilliseconds(), TimeUnit.MILLISECONDS);
			}});
	}

	public ScheduledFuture<?> scheduleRepeating(final String name, final TimeDuration frequency, final boolean startRightAway, final Runnable originalRunnable) {
		return processSF(new Action(){
			@Override Future<?> apply() {
				Runnable runnable = wrapRunnable(name, originalRunnable);
				long delayMillis = 0;
				// With startRightAway false, the first run waits one full period, e.g. a 15m
				// frequency first fires at 15 minutes and then every 15 minutes.
				if ( !startRightAway ) delayMillis = frequency.inMilliseconds();
				return _delegate.scheduleAtFixedRate(runnable, delayMillis, frequency.inMilliseconds(), TimeUnit.MILLISECONDS);
			}});
	}

	/**
	 * Synchronized with process(), so no action can be queued after the pending list has been
	 * drained.
	 */
	public synchronized void start() {
		if ( _actionsToScheduleOnStart != null ) {
			List<Action> actionsToScheduleOnStart = _actionsToScheduleOnStart;
			// The list is nulled before the actions are restored, so an action whose apply calls
			// back into a scheduling method (as the three-argument scheduleRepeating does) is
			// applied directly rather than queued again.
			_actionsToScheduleOnStart = null;
			
			logger.info("starting");
			for ( Action action : actionsToScheduleOnStart ) action.restore();
			// Wakes proxies waiting in get(timeout) so they can pick up their real futures.
			notifyAll();
		} else {
			// The new Throwable records the caller's stack in the warning.
			logger.warn("already started - ignoring request to start", new Throwable());
		}
	}
	public boolean isStarted() {
		// the pending list is cleared once started
		return _actionsToScheduleOnStart == null;
	}
	public void shutdown() {
		_delegate.shutdownNow();
	}

	ScheduledExecutorService getDelegate() { return _delegate; }

	/**
	 * Daemon threads do not keep the JVM alive; the name is built from the thread id and the
	 * factory count, each passed through StringX.padLeft with '0'.
	 */
	void initializeThread(Thread thread, int number) {
        thread.setDaemon(true);
        thread.setName("scheduled-"+StringX.padLeft(thread.getId(),5,'0')+"-"+StringX.padLeft(number,3,'0'));
	}
    /**
     * Either runs the action now or queues it and returns a proxy; the lock makes the started
     * check and the add one atomic step.
     */
    synchronized Future<?> process(Action action) {
		if ( _actionsToScheduleOnStart == null ) {
			return action.apply();
		} else {
			_actionsToScheduleOnStart.add(action);
			return action.createScheduledFutureProxy();
		}
    }
    synchronized ScheduledFuture<?> processSF(Action action) {
    	return (ScheduledFuture<?>) process(action);
    }

	
	/**
	 * One deferred scheduling request; _canceled is set by the proxy before start, and
	 * _actualFuture is filled in by restore() under the scheduler lock.
	 */
	abstract class Action {
		volatile boolean _canceled = false;
		volatile Future<?> _actualFuture;
		/**
		 * A proxy canceled before start() never reaches the executor.
		 */
		void restore() { if ( !_canceled ) _actualFuture = apply(); }
		abstract Future<?> apply();
		ScheduledFuture<?> createScheduledFutureProxy() {
			return new ScheduledFuture<Object>(){
				// Before the action is applied, cancellation only marks it and wakes waiters,
				// which then throw CancellationException; after that it is forwarded to the real
				// future.
				@Override public boolean cancel(boolean mayInterruptIfRunning) { 
					synchronized (ThreadScheduler.this) {
						if ( _actualFuture == null ) {
							_canceled = true;
							ThreadScheduler.this.notifyAll();
							return true;
						} else { 
							return _actualFuture.cancel(mayInterruptIfRunning);
						}
					}
				}
				@Override public int compareTo(Delayed that) {
					synchronized (ThreadScheduler.this) {
						if ( _actualFuture == null || !(_actualFuture instanceof ScheduledFuture) ) {
							// While pending, this proxy acts as if its delay were
							// Integer.MAX_VALUE milliseconds.
							return new Long(Integer.MAX_VALUE).compareTo(that.getDelay(TimeUnit.MILLISECONDS));
						} else {
							return ((ScheduledFuture<?>) _actualFuture).compareTo(that);
						}
					}
				}
				@Override public Object get() throws InterruptedException, ExecutionException {
					// Waits indefinitely by repeating one-day timed waits and ignoring the
					// timeouts; interruption and cancellation still propagate.
					for(;;) {
						try {
							return get(1, TimeUnit.DAYS);
						} catch (TimeoutException e) {
							// just go back to waiting for the day
						}
					}
				}
				@Override public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
					// Waits for start() to apply the action, then for the real future.
					long deadline = System.nanoTime() + unit.toNanos(timeout);
					synchronized (ThreadScheduler.this) {
						// Loops so that wakeups not caused by start() or cancel() re-check the
						// state and the remaining time.
						while ( _actualFuture == null ) {
							if ( _canceled ) throw new CancellationException();
							long left = deadline - System.nanoTime();
							if ( left <= 0 ) throw new TimeoutException();
							TimeUnit.NANOSECONDS.timedWait(ThreadScheduler.this, left);
						}
					}
					return _actualFuture.get(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
				}
				@Override public long getDelay(TimeUnit unit) {
					synchronized (ThreadScheduler.this) {
						if ( _actualFuture == null || !(_actualFuture instanceof ScheduledFuture) ) {
							return Integer.MAX_VALUE;
						} else {
							return ((ScheduledFuture<?>) _actualFuture).getDelay(unit);
						}
					}
				}
				@Override public boolean isCancelled() {
					synchronized (ThreadScheduler.this) {
						if ( _actualFuture == null ) {
							return _canceled;
						} else {
							return _actualFuture.isCancelled();
						}
					}
				}
				@Override public boolean isDone() {
					synchronized (ThreadScheduler.this) {
						// A pending proxy never reports done, even once it has been canceled.
						if ( _actualFuture == null ) {
							return false;
						} else {
							return _actualFuture.isDone();
						}
					}
				}};
			}
	}

	/**
	 * Every submission path goes through here, so the wrapper sees each task together with its
	 * name.
	 */
	private Runnable wrapRunnable(String name, Runnable runnable) {
		return _runnableWrapper.wrap(name, runnable);
	}
		
}
