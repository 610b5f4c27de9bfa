package net.jalmetor.logging;

import java.util.Map;

import net.jalmetor.collections.MapX;

/**
 * This logging factory will not do any logging since its loggers ignore all messages. This maybe useful when you
 * don't want to do logging and just want the model3 api.
 */
public class LogFactoryNoop extends LogFactory {

	private Map<Level, Object> _levelToDelegatesMap = MapX.create();

	public LogFactoryNoop() {
		for (Level level : Level.values()) {
			_levelToDelegatesMap.put(level, level);
		}
	}

	@Override
	protected Log initRootLogger() {
		return null;
	}

	@Override
	protected Log createLogImpl(String name) {
		// Every log reports all levels disabled and drops messages; level and delegate queries
		// return null.
		return new AbstractLog(this, name) {

			@Override
			public boolean isEnabled(Level level) {
				return false;
			}

			@Override
			protected void logImpl(Level level, String message, Throwable e) {
			}

			@Override
			public boolean isRootLog() {
				return false;
			}

			@Override
			public Log getParent() {
				return null;
			}

			@Override
			public void setLevel(Level level) {
			}

			@Override
			public Level getLevel() {
				return null;
			}

			@Override
			public Level getResolvedLevel() {
				return null;
			}

			@Override
			public Object getDelegate() {
				return null;
			}
		};
	}

	@Override
	protected Map<Level, Object> getLevelToDelegatesMap() {
		// Each level is its own delegate.
		return _levelToDelegatesMap;
	}

	/**
	 * Returns null directly instead of going through initRootLogger.
	 */
	@Override
	public Log getRootLog() {
		return null;
	}

}
