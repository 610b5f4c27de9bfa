/*
 * Process-wide singleton that hands out loggers by name, class or calling class; every path,
 * including shutdown, ends in LogFactory.getInstance().
 */
package net.jalmetor.logging;

public class LoggerFactory {

	private static LoggerFactory instance_ = new LoggerFactory();

	public static LoggerFactory get() {
		return instance_;
	}

	public Logger getRootLogger() {
		return LogFactory.getInstance().getRootLog();
	}

	public Logger getLogger() {
		return getLogger(2);
	}

	public Logger getLogger(final int relativeFrame) {
		// Frame 0 is this method. getLogger() passes 2 because it adds a frame of its own, so the
		// class that called getLogger() names the logger.
		final String stackFrameClassName = new Throwable().getStackTrace()[relativeFrame].getClassName();
		return getLogger(stackFrameClassName);
	}

	public Logger getLogger(final Class clazz) {
		return getLogger(clazz.getName());
	}

	public Logger getLogger(final String name) {
		return LogFactory.getInstance().getLog(name);
	}

	public void shutdown() {
		LogFactory.getInstance().shutdown();
	}

}
