package net.jalmetor.logging;

/** A utility class to allow access to static methods in the LogFactory */
public class LogHelper {
	/**
	 * Depth 2 is the class that called this method, because the stack is getLog(int), this method,
	 * then the caller.
	 */
	public static Log getLog() {
		return LogFactory.getInstance().getLog(2);
	}

	public static Log getLog(Class clazz) {
		return LogFactory.getInstance().getLog(clazz);
	}

	public static Log getLog(String name) {
		return LogFactory.getInstance().getLog(name);
	}

	public static LogFactory getFactory() {
		return LogFactory.getInstance();
	}

	public static void shutdown() {
		LogFactory.getInstance().shutdown();
	}
}
