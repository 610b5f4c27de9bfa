package net.jalmetor.logging;

public class LoggerHelper {

	public static Logger getLogger() {
		// Frame 0 is LoggerFactory.getLogger(int) and frame 1 is this method, so 2 names the
		// caller.
		return LoggerFactory.get().getLogger(2);
	}

	public static Logger getLogger(final int relativeFrame) {
		// Adding 2 skips the factory method and this helper, so 0 means the class that called this
		// helper.
		return LoggerFactory.get().getLogger(relativeFrame + 2);
	}

	public static Logger getLogger(final Class clazz) {
		return LoggerFactory.get().getLogger(clazz);
	}

	public static Logger getLogger(final String name) {
		return LoggerFactory.get().getLogger(name);
	}

	public static LoggerFactory getFactory() {
		return LoggerFactory.get();
	}

	public static Logger getRootLogger() {
		return LoggerFactory.get().getRootLogger();
	}

	/**
	 * @return true when the root log is a log4j Logger: log capture and the configurators'
	 *         appenders are log4j's.
	 */
	public static boolean isLog4j() {
		return getRootLogger().getDelegate() instanceof org.apache.log4j.Logger;
	}

	public static void shutdown() {
		LoggerFactory.get().shutdown();
	}

}
