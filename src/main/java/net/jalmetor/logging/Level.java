/*
 * Logging levels in ascending severity, each lazily bound to a backend delegate object taken from
 * the current LogFactory's level map; fromString ignores case and returns null for unknown names.
 */
package net.jalmetor.logging;

import java.util.Map;

public enum Level {
	ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF;

	public Object getDelegate() {
		if (levelDelegate_ == null)
			setDelegates(LogFactory.getInstance().getLevelToDelegatesMap());
		return levelDelegate_;
	}

	private transient Object levelDelegate_;

	public void setDelegate(Object o) {
		levelDelegate_ = o;
	}

	/**
	 * A null or empty map clears every delegate, so the next getDelegate call reloads them from
	 * the factory.
	 */
	static void setDelegates(Map<Level, Object> map) {
		if (map == null || map.size() == 0)
			for (Level level : values())
				level.setDelegate(null);

		else
			for (Level level : values())
				level.setDelegate(map.get(level));
	}

	public static Level fromString(String rawString) {
		for (Level l : Level.values()) {
			if (l.name().equalsIgnoreCase(rawString))
				return l;
		}
		return null;
	}

}
