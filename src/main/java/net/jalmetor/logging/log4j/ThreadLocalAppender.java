/*
 * Routes log events from the root logger to an appender bound to the current thread, so that one
 * thread's log output can be captured separately. One instance is registered on the root logger
 * under a fixed name, and get finds it or creates it. activateAppender binds a thread's appender,
 * and deactivateAppender replaces the binding and returns the old one. withAppender binds an
 * appender only while a callable runs and then restores the earlier binding. Events on threads
 * with no binding are dropped.
 */
package net.jalmetor.logging.log4j;

import java.util.concurrent.Callable;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.logging.SimpleLoggingConfigurator;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.OptionHandler;

public class ThreadLocalAppender extends AppenderSkeleton {
	
	private static final String DEFAULT_APPENDER_NAME = "ThreadLocalAppender";

	public ThreadLocalAppender() {
		// The fixed name is how get finds the registered instance on the root logger.
		setName(DEFAULT_APPENDER_NAME);
	}

	private final static Logger logger = LoggerHelper.getLogger();

    private ThreadLocal<Appender> _appenders = new ThreadLocal<Appender>();

	public static ThreadLocalAppender get() {
        org.apache.log4j.Logger delegate = (org.apache.log4j.Logger) logger.getRoot().getDelegate();
		ThreadLocalAppender appender = (ThreadLocalAppender) delegate.getAppender(DEFAULT_APPENDER_NAME);
		if (appender == null) {
			appender = new ThreadLocalAppender();
			appender.activateOptions();
			delegate.addAppender(appender);
		}
		return appender;
	}

	@Override
	public void activateOptions() {
		super.activateOptions();
		if (getLayout() == null) {
			// This layout is also given to bound appenders that have none of their own.
			setLayout(new SimpleLoggingConfigurator(null).getDefaultLayout());
		}
	}

	@Override
	public boolean requiresLayout() {
		return true;
	}

	@Override
	public void close() {
	}

    protected void append(LoggingEvent event) {
        Appender threadLocalAppender = getThreadLocalAppender();
        if (threadLocalAppender != null) {
            threadLocalAppender.doAppend(event);
        }
    }
    
	public void activateAppender(Appender appender, boolean activateOptions) {
		// A bound appender without a layout borrows this appender's layout. An existing binding is
		// replaced, with only a warning.
		if (appender.getLayout() == null) {
			appender.setLayout(getLayout());
		}
		if (activateOptions && appender instanceof OptionHandler) {
			((OptionHandler) appender).activateOptions();
		}
		Appender threadLocalAppender = getThreadLocalAppender();
		if (threadLocalAppender != null) {
			logger.warn("already has an appender active for this thread " + Thread.currentThread() + "   " + threadLocalAppender + "  " + appender);
		}
		_appenders.set(appender);
	}
	
	public <T> T withAppender(Appender appender, Callable<T> callable) {
		Appender previous = _appenders.get();
		// Clearing the previous binding first keeps activateAppender from warning about it;
		// finally puts it back, or null if there was none.
		if (previous != null) {
			_appenders.set(null);
		}
		try {
			activateAppender(appender, false);
			return callable.call();
		}
		catch (Exception e) {
			// Checked exceptions from the callable are rethrown unchecked.
			throw ExceptionPropagator.throwUnchecked(e);
		}
		finally {
			deactivateAppender(previous);
		}
	}

    public Appender getThreadLocalAppender() {
        return _appenders.get();
    }
	
	public Appender deactivateAppender() {
		return deactivateAppender(null);
	}

    /**
     * Sets the binding to the given appender, or clears it when given null, and returns the
     * binding it replaced.
     */
    Appender deactivateAppender(Appender appender) {
        Appender previous = _appenders.get();
		_appenders.set(appender);
		return previous;
	}

}
