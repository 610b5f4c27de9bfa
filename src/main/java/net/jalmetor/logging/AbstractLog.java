/*
 * Implements the level-specific calls of Log by checking the level first and then funnelling every
 * call into one varargs logImpl. That method picks out a trailing Throwable, turns the first
 * argument into a message string and formats the remaining arguments into it. Subclasses supply
 * isEnabled and the three-argument logImpl that writes the record. Every isXxxEnabled check here
 * goes through isEnabled, so a subclass controls filtering in one place.
 */
package net.jalmetor.logging;

public abstract class AbstractLog implements Log
	{
	/**
	 * Factory that created this log; getRoot asks it for the root log.
	 */
	private LogFactory	logFactory_;
	private String		name_;

	protected AbstractLog(final LogFactory logFactory, final String name)
		{
		logFactory_ = logFactory;
		name_ = name;
		}

	public LogFactory getLogFactory()
		{
		return logFactory_;
		}

	//---------------------------------------------------------------------
	//
	// trace method implementations
	//
	//---------------------------------------------------------------------

	@Override
	public void trace(final Object message)
		{
		// The level is checked before logImpl, so arguments are never formatted for a disabled
		// level. Because message is typed Object, this call cannot match the abstract
		// logImpl(Level, String, Throwable) and binds to the varargs overload, wrapping message in
		// a one-element array.
		if(isTraceEnabled())
			logImpl(Level.TRACE, message);
		}

	@Override
	public void trace(final Object message, final Object arg1)
		{
		if(isTraceEnabled())
			logImpl(Level.TRACE, message, arg1);
		}

	@Override
	public void trace(final Object message, final Object arg1, final Object arg2)
		{
		if(isTraceEnabled())
			logImpl(Level.TRACE, message, arg1, arg2);
		}

	@Override
	public void trace(final Object message, final Object arg1, final Object arg2, final Object arg3)
		{
		if(isTraceEnabled())
			logImpl(Level.TRACE, message, arg1, arg2, arg3);
		}

	@Override
	public void trace(final Object... args)
		{
		// The caller's array is passed straight through as the argument list, so element 0 is the
		// message and a Throwable in the last slot is taken as the exception.
		if(isTraceEnabled())
			logImpl(Level.TRACE, args);
		}

	@Override
	public boolean isTraceEnabled()
		{
		return isEnabled(Level.TRACE);
		}

	//---------------------------------------------------------------------
	//
	// debug method implementations
	//
	//---------------------------------------------------------------------

	@Override
	public void debug(final Object message)
		{
		if(isDebugEnabled())
			logImpl(Level.DEBUG, message);
		}

	@Override
	public void debug(final Object message, final Object arg1)
		{
		if(isDebugEnabled())
			logImpl(Level.DEBUG, message, arg1);
		}

	@Override
	public void debug(final Object message, final Object arg1, final Object arg2)
		{
		if(isDebugEnabled())
			logImpl(Level.DEBUG, message, arg1, arg2);
		}

	@Override
	public void debug(final Object message, final Object arg1, final Object arg2, final Object arg3)
		{
		if(isDebugEnabled())
			logImpl(Level.DEBUG, message, arg1, arg2, arg3);
		}

	@Override
	public void debug(final Object... args)
		{
		if(isDebugEnabled())
			logImpl(Level.DEBUG, args);
		}

	@Override
	public boolean isDebugEnabled()
		{
		return isEnabled(Level.DEBUG);
		}

	//---------------------------------------------------------------------
	//
	// info method implementations
	//
	//---------------------------------------------------------------------

	@Override
	public void info(final Object message)
		{
		if(isInfoEnabled())
			logImpl(Level.INFO, message);
		}

	@Override
	public void info(final Object message, final Object arg1)
		{
		if(isInfoEnabled())
			logImpl(Level.INFO, message, arg1);
		}

	@Override
	public void info(final Object message, final Object arg1, final Object arg2)
		{
		if(isInfoEnabled())
			logImpl(Level.INFO, message, arg1, arg2);
		}

	@Override
	public void info(final Object message, final Object arg1, final Object arg2, final Object arg3)
		{
		if(isInfoEnabled())
			logImpl(Level.INFO, message, arg1, arg2, arg3);
		}

	@Override
	public void info(final Object... args)
		{
		if(isInfoEnabled())
			logImpl(Level.INFO, args);
		}

	@Override
	public boolean isInfoEnabled()
		{
		return isEnabled(Level.INFO);
		}

	//---------------------------------------------------------------------
	//
	// warn method implementations
	//
	//---------------------------------------------------------------------

	@Override
	public void warn(final Object message)
		{
		if(isWarnEnabled())
			logImpl(Level.WARN, message);
		}

	@Override
	public void warn(final Object message, final Object arg1)
		{
		if(isWarnEnabled())
			logImpl(Level.WARN, message, arg1);
		}

	@Override
	public void warn(final Object message, final Object arg1, final Object arg2)
		{
		if(isWarnEnabled())
			logImpl(Level.WARN, message, arg1, arg2);
		}

	@Override
	public void warn(final Object message, final Object arg1, final Object arg2, final Object arg3)
		{
		if(isWarnEnabled())
			logImpl(Level.WARN, message, arg1, arg2, arg3);
		}

	@Override
	public void warn(final Object... args)
		{
		if(isWarnEnabled())
			logImpl(Level.WARN, args);
		}

	@Override
	public boolean isWarnEnabled()
		{
		return isEnabled(Level.WARN);
		}

	//---------------------------------------------------------------------
	//
	// error method implementations
	//
	//---------------------------------------------------------------------

	@Override
	public void error(final Object message)
		{
		if(isErrorEnabled())
			logImpl(Level.ERROR, message);
		}

	@Override
	public void error(final Object message, final Object arg1)
		{
		if(isErrorEnabled())
			logImpl(Level.ERROR, message, arg1);
		}

	@Override
	public void error(final Object message, final Object arg1, final Object arg2)
		{
		if(isErrorEnabled())
			logImpl(Level.ERROR, message, arg1, arg2);
		}

	@Override
	public void error(final Object message, final Object arg1, final Object arg2, final Object arg3)
		{
		if(isErrorEnabled())
			logImpl(Level.ERROR, message, arg1, arg2, arg3);
		}

	@Override
	public void error(final Object... args)
		{
		if(isErrorEnabled())
			logImpl(Level.ERROR, args);
		}

	@Override
	public boolean isErrorEnabled()
		{
		return isEnabled(Level.ERROR);
		}

	//---------------------------------------------------------------------
	//
	// fatal method implementations
	//
	//---------------------------------------------------------------------

	@Override
	public void fatal(final Object message)
		{
		if(isFatalEnabled())
			logImpl(Level.FATAL, message);
		}

	@Override
	public void fatal(final Object message, final Object arg1)
		{
		if(isFatalEnabled())
			logImpl(Level.FATAL, message, arg1);
		}

	@Override
	public void fatal(final Object message, final Object arg1, final Object arg2)
		{
		if(isFatalEnabled())
			logImpl(Level.FATAL, message, arg1, arg2);
		}

	@Override
	public void fatal(final Object message, final Object arg1, final Object arg2, final Object arg3)
		{
		if(isFatalEnabled())
			logImpl(Level.FATAL, message, arg1, arg2, arg3);
		}

	@Override
	public void fatal(final Object... args)
		{
		if(isFatalEnabled())
			logImpl(Level.FATAL, args);
		}

	@Override
	public boolean isFatalEnabled()
		{
		return isEnabled(Level.FATAL);
		}

	protected final void logImpl(final Level level, Object... args)
		{
		// A null array becomes one null argument, so the steps below still have a first and last
		// element. The message then ends up as the text "null".
		if(null == args)
			args = new Object[] { null };

		String message = null;
		Throwable throwable = null;

		final int argCount = args.length;
		final Object lastArg = args[argCount - 1];
		boolean throwableOnly = false;
		// Only the last argument is tested for a Throwable. Example: error("failed {}", id, ex)
		// gives args of length 3, so ex becomes the throwable, "failed {}" stays the template, and
		// formatting starts from index 1.
		if(lastArg instanceof Throwable)
			{
			throwable = (Throwable)lastArg;
			// A lone Throwable, as in error(ex), logs with an empty message rather than any text
			// taken from the exception.
			if(argCount == 1)
				{
				throwableOnly = true;
				}
			}

		if(throwableOnly)
			{
			message = "";
			}
		else
			{
			final Object firstArg = args[0];
			// Strings are used as they are, null becomes the literal "null", and any other object
			// is replaced by its toString().
			if(firstArg instanceof String)
				message = (String)firstArg;
			else if(firstArg == null)
				message = "null";
			else
				message = firstArg.toString();
			// With a single argument the converted message is passed on exactly as it is. With
			// more arguments, MessageFormatter receives the whole array and the offset 1, so the
			// message itself is not treated as a parameter; a trailing Throwable stays in that
			// array.
			if(args.length != 1)
				message = MessageFormatter.format(message, args, 1);
			}

		logImpl(level, message, throwable);
		}

	/**
	 * Called by the varargs logImpl with the finished message and the extracted throwable, which
	 * is null when the last argument was not a Throwable.
	 */
	protected abstract void logImpl(Level level, String message, Throwable throwable);

	@Override
	public void log(final Level level, final Object... args)
		{
		// Generic entry point that takes the level as data; it applies the same isEnabled check
		// and argument handling as the fixed-level methods.
		if(isEnabled(level))
			logImpl(level, args);
		}

	@Override
	public final Log getRoot()
		{
		// Relies on the factory given at construction, so that factory must be non-null for this
		// call to work.
		return getLogFactory().getRootLog();
		}

	@Override
	public String getName()
		{
		return name_;
		}
	}
