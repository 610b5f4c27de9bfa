/*
 * Declares the logging contract: six severity levels from trace to fatal, each with one- to
 * four-argument overloads, a varargs form and an enabled check. It also has a log call that takes
 * the level as a value, level control, and access to the root, the parent and the underlying
 * logging object.
 */
package net.jalmetor.logging;

public interface Logger {

	void trace(Object object);

	void trace(Object object, Object arg1);

	void trace(Object object, Object arg1, Object arg2);

	void trace(Object object, Object arg1, Object arg2, Object arg3);

	void trace(Object... objects);

	boolean isTraceEnabled();

	void debug(Object object);

	void debug(Object object, Object arg1);

	void debug(Object object, Object arg1, Object arg2);

	void debug(Object object, Object arg1, Object arg2, Object arg3);

	void debug(Object... objects);

	boolean isDebugEnabled();

	void info(Object object);

	void info(Object object, Object arg1);

	void info(Object object, Object arg1, Object arg2);

	void info(Object object, Object arg1, Object arg2, Object arg3);

	void info(Object... objects);

	boolean isInfoEnabled();

	void warn(Object object);

	void warn(Object object, Object arg1);

	void warn(Object object, Object arg1, Object arg2);

	void warn(Object object, Object arg1, Object arg2, Object arg3);

	void warn(Object... objects);

	boolean isWarnEnabled();

	void error(Object object);

	void error(Object object, Object arg1);

	void error(Object object, Object arg1, Object arg2);

	void error(Object object, Object arg1, Object arg2, Object arg3);

	void error(Object... objects);

	boolean isErrorEnabled();

	void fatal(Object object);

	void fatal(Object object, Object arg1);

	void fatal(Object object, Object arg1, Object arg2);

	void fatal(Object object, Object arg1, Object arg2, Object arg3);

	void fatal(Object... objects);

	boolean isFatalEnabled();

	/**
	 * Generic entry point, for when the level is chosen at run time instead of by method name.
	 */
	void log(Level level, Object... objects);

	boolean isEnabled(Level level);

	/**
	 * LoggingDotProperties sets levels of named loggers through this method.
	 */
	void setLevel(Level level);

	Level getLevel();

	Level getResolvedLevel();

	String getName();

	/**
	 * Root and parent are typed as Log, not Logger; LoggingConfigurator sets levels on them and
	 * reads their delegates.
	 */
	Log getRoot();

	<T> T getDelegate();

	Log getParent();

	boolean isRootLog();

}
