/*
 * Wraps a Runnable so it runs under a temporary thread name, an Exception it throws is logged
 * rather than propagated, and the old name is restored afterwards.
 */
package net.jalmetor.lang;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class DefaultRunnableWrapper implements RunnableWrapper {

	static Logger logger = LoggerHelper.getLogger();
	
	public Runnable wrap(final String name, final Runnable runnable) {
		return new Runnable() {
			public void run() {
				String oldThreadName = Thread.currentThread().getName();
				setThreadName(name);
				try {
					runnable.run();
				} catch (Exception e) {
					logger.warn("runnable {} died", runnable, e);
				} finally {
					Thread.currentThread().setName(oldThreadName);
				}
			}
		};
	}
	
	/**
	 * For example, name "poller" on a thread with id 12 gives "poller-12"; subclasses can override
	 * this format.
	 */
	protected void setThreadName(String name) {
		Thread currentThread = Thread.currentThread();
		currentThread.setName(name + "-" + currentThread.getId());
	}
}
