/*
 * Provides one process-wide backend factory and a cache of logs by name. On first use, getInstance
 * picks the backend from the model3.logFactory system property (log4j, dyna, simple or jdk,
 * ignoring case). Without one of these, it uses log4j when its classes load and JDK logging
 * otherwise. Subclasses supply log creation, the root log and the level-to-delegate map, and
 * getLog(name) reuses a cached log before creating a new one.
 */
package net.jalmetor.logging;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import net.jalmetor.logging.dyna.LogFactoryDyna;
import net.jalmetor.logging.jdk.LogFactoryJDK;
import net.jalmetor.logging.log4j.LogFactoryLog4j;
import net.jalmetor.logging.simple.LogFactorySimple;

public abstract class LogFactory {
	private static LogFactory instance_;

	public static LogFactory getInstance() {
		if (instance_ == null)
			initInstance();
		return instance_;
	}

	private static void initInstance() {
		// An unset property yields the empty default, and any unrecognised value also falls
		// through to the classpath check.
		String logFactoryName = System.getProperty("model3.logFactory", "");
		LogFactory factory = null;
		if (logFactoryName.equalsIgnoreCase("log4j"))
			factory = new LogFactoryLog4j();
		else if (logFactoryName.equalsIgnoreCase("dyna"))
			factory = new LogFactoryDyna();
		else if (logFactoryName.equalsIgnoreCase("simple"))
			factory = new LogFactorySimple();
		else if (logFactoryName.equalsIgnoreCase("jdk"))
			factory = new LogFactoryJDK();
		else {
			if (isLog4jOnTheClasspath())
				factory = new LogFactoryLog4j();
			else
				factory = new LogFactoryJDK();
		}
		setInstance(factory);
	}

	public static void setInstance(LogFactory instance) {
		// Delegates are cleared so that each Level fetches its delegate from the new factory on
		// next use.
		Level.setDelegates(null);
		LogFactory.instance_ = instance;
	}

	protected abstract Log createLogImpl(String name);

	protected abstract Log initRootLogger();

	protected abstract Map<Level, Object> getLevelToDelegatesMap();

	private final Map<String, Log> logMap_ = new Hashtable<String, Log>();

	private Log _rootLog;

	public Log getRootLog() {
		if (_rootLog == null)
			_rootLog = initRootLogger();
		return _rootLog;
	}

	/**
	 * Drops the cached root and named logs, so the next lookups create them again.
	 */
	protected void resetLogs() {
		_rootLog = null;
		logMap_.clear();
	}

	/**
	 * Inverts the level map; if two levels share one delegate, only one of them survives in the
	 * result.
	 */
	public Map<Object, Level> getDelegatesToLevelMap() {
		Map<Level, Object> map = getLevelToDelegatesMap();
		Map<Object, Level> result = new HashMap<Object, Level>();
		Set<Level> keys = map.keySet();
		for (Level level : keys) {
			result.put(map.get(level), level);
		}
		return result;
	}

	public Log getLog() {
		return getLog(2);
	}

	protected void addLog(Log log) {
		logMap_.put(log.getName(), log);
	}

	/**
	 * Frame 0 is this method; when called through getLog(), frame 1 is getLog() and frame 2 is its
	 * caller, whose class names the log.
	 */
	public Log getLog(int depth) {
		return getLog(new Throwable().getStackTrace()[depth].getClassName());
	}

	public Log getLog(Class clazz) {
		return getLog(clazz.getName());
	}

	public Log getLog(String name) {
		Log log = logMap_.get(name);
		if (log == null) {
			log = createLogImpl(name);
			logMap_.put(name, log);
		}
		return log;
	}

	/**
	 * flushes all the loggers and shutsdown the log factory. The logfactory should indicate if this call was ignored
	 * since it doesn't make sense in some contexts (ie. log4j)
	 */
	public void shutdown() {
	}

	private static boolean isLog4jOnTheClasspath() {
		try {
			// Touching the class forces it to load, which throws NoClassDefFoundError when log4j
			// is absent.
			org.apache.log4j.Level.class.toString();
			return true;
		} catch (Exception | NoClassDefFoundError err) {
			return false;
		}
	}

	protected Map<String, Log> getLogMap() {
		return logMap_;
	}
}
