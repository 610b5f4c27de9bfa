package net.jalmetor.logging;

import java.util.Deque;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

import net.jalmetor.lang.ExceptionPropagator;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Use this class to intercept the logs that are generated during a certian transaction. This is usually used in unit
 * tests to verify exceptions were logged and warnings were logged.
 */
public abstract class LogCapturingTransaction {

	/**
	 * Stores every event that reaches the root logger while run is active. No layout is needed
	 * because formatting happens in getEventsAsString.
	 */
	Appender _appender = new AppenderSkeleton() {
		@Override
		public boolean requiresLayout() {
			return false;
		}

		@Override
		public void close() {

		}

		@Override
		protected void append(LoggingEvent event) {
			_events.add(event);
		}
	};

	/**
	 * A thread-safe deque, so events logged from other threads during runImpl are kept.
	 */
	Deque<LoggingEvent> _events = new LinkedBlockingDeque<>();

	public LogCapturingTransaction() {

	}

	public void run() {
		// A random name keeps each run's appender distinct from others on the root logger.
		String name = UUID.randomUUID().toString();
		_appender.setName(name);
		// Capture is log4j-only: under any other backend runImpl runs without it.
		org.apache.log4j.Logger rootLogger = LoggerHelper.isLog4j() ? (org.apache.log4j.Logger) LoggerHelper.getRootLogger().getDelegate() : null;
		try {
			if (rootLogger != null)
				rootLogger.addAppender(_appender);
			runImpl();
		} catch (Exception err) {
			// Checked exceptions from runImpl are rethrown unchecked; the finally block removes
			// the appender in every case.
			ExceptionPropagator.throwUnchecked(err);
		} finally {
			if (rootLogger != null)
				rootLogger.removeAppender(_appender);
		}
	}

	protected abstract void runImpl() throws Exception;

	public String getEventsAsString() {
		return getEventsAsString(null);
	}

	/**
	 * @return the most severe logging level found in this log capturing transaction.
	 */
	public Level getMostSevereLevel() {
		// Starts at ALL, so with no events the result maps back to ALL. A native level with no
		// matching Level gives FATAL.
		org.apache.log4j.Level l = org.apache.log4j.Level.ALL;
		for (LoggingEvent e : _events) {
			if (e.getLevel().isGreaterOrEqual(l))
				l = e.getLevel();
		}
		for (Level level : Level.values()) {
			if (level.getDelegate().equals(l))
				return level;
		}
		return Level.FATAL;
	}

	public String getEventsAsString(Layout layout) {
		if (layout == null)
			layout = new SimpleLoggingConfigurator().getDefaultLayout();

		StringBuilder sb = new StringBuilder();
		String value = layout.getHeader();
		if (value != null)
			sb.append(value);
		for (LoggingEvent e : _events) {
			sb.append(layout.format(e));
			// Layouts that ignore throwables leave the stack trace out of format, so it is
			// appended here line by line.
			if (layout.ignoresThrowable()) {
				String[] s = e.getThrowableStrRep();
				if (s != null) {
					for (int j = 0; j < s.length; j++) {
						sb.append(s[j]);
						sb.append("\n");
					}
				}
			}
		}
		value = layout.getFooter();
		if (value != null)
			sb.append(value);
		return sb.toString();
	}

}
