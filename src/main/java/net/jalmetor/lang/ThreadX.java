/*
 * Static helpers for threads: find the root thread group, list every live thread under it, log
 * them at debug level, and sleep while swallowing interruption.
 */
package net.jalmetor.lang;

import java.util.List;

import net.jalmetor.collections.ListX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class ThreadX {
	private static final Logger logger = LoggerHelper.getLogger();

	/** A convenience method to get the root thread group */
	public static ThreadGroup getRootThreadGroup() {
		ThreadGroup parent;
		ThreadGroup tg = Thread.currentThread().getThreadGroup(); 
		while ( ( parent = tg.getParent() ) != null ) tg = parent;  
		return tg;
	}

	/** A convenience method to get all threads */
	public static List<Thread> getAllThreads() {
		ThreadGroup root = getRootThreadGroup();
		// activeCount is only an estimate and enumerate silently drops threads that do not fit, so
		// the array is oversized and the unused null slots are filtered out below.
		Thread[] threads = new Thread[root.activeCount()*2+10];
		List<Thread> threadList = ListX.create();
		root.enumerate(threads);
		for ( Thread thread : threads ) {
			if ( thread != null ) threadList.add(thread);
		}
		return threadList;
	}

	public static void sleep(TimeDuration duration) {
		logger.trace("sleeping for "+duration);
		sleepImpl(duration.inMilliseconds());
	}
	public static void sleep(long milliseconds) {
		logger.trace("sleeping for "+milliseconds+" millseconds");
		sleepImpl(milliseconds);
	}
	/**
	 * An interrupt ends the sleep early and is only logged; Thread.sleep clears the interrupt flag
	 * when it throws, and it is not set again.
	 */
	private static void sleepImpl(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			// not a big deal
			logger.debug("sleep()",e);
		}
	}

	public static void logAllThreads() {
		for ( Thread thread : getAllThreads() ) {
			logger.debug("Thread  id={}  name={}  loader={}", 
					thread.getId(), 
					thread.getName(), 
					SystemX.identityToString(thread.getContextClassLoader()));
		}
	}

}
