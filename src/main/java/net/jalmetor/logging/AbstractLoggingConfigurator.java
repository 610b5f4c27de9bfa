/*
 * Builds log4j appenders for the console, an Eclipse-style console and files, and attaches them to
 * the root logger or a given one through the Logger wrapper's delegate. Where an appender lacks a
 * threshold or layout, the configurator fills in a default for it. Log files live under a logs
 * directory that is created on demand. A new file appender can also run a HouseKeeper set to a
 * seven-day keep period with an archives subdirectory. Separately, System.out and System.err can
 * be redirected into loggers, and uncaught thread exceptions can be logged.
 */
package net.jalmetor.logging;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.log4j.EclipseConsoleAppender;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.OptionHandler;

public abstract class AbstractLoggingConfigurator
	{
	/**
	 * log4j conversion pattern: time of day, thread, nested diagnostic context, level padded to
	 * five characters, logger category, message and line separator.
	 */
	public static final String DEFAULT_PATTERN_LAYOUT = "%d{ABSOLUTE} | %t | %x | %-5p | %c | %m%n";

	Directory		_logsDirectory;
	Directory		_archivesDirectory;
	/**
	 * Stays null unless a constructor or setPrefix supplies it; file names built by string
	 * concatenation then begin with "null-".
	 */
	String			_prefix				= null;
	/**
	 * Threshold given to skeleton appenders that have none when added; both constructors start it
	 * at TRACE.
	 */
	Level		_defaultLevel;
	Layout			_defaultLayout;
	Logger			logger = LoggerHelper.getLogger();

	public AbstractLoggingConfigurator()
		{
		_defaultLevel = Level.TRACE;
		}

	public AbstractLoggingConfigurator(final String prefix)
		{
		_defaultLevel = Level.TRACE;
		_prefix = prefix;
		}

	public Layout getDefaultLayout()
		{
		// The layout is created once on first use and then shared by every appender that gets the
		// default layout. Replacing it later with setDefaultLayout therefore affects only
		// appenders added afterwards.
		if(null == _defaultLayout)
			{
			PatternLayout layout = new PatternLayout();
			layout.setConversionPattern(DEFAULT_PATTERN_LAYOUT);
			layout.activateOptions();
			_defaultLayout = layout;
			}
		return _defaultLayout;
		}

	public void setDefaultLayout(final Layout defaultLayout)
		{
		_defaultLayout = defaultLayout;
		}

	public Level getDefaultLevel()
		{
		return _defaultLevel;
		}

	public void setDefaultLevel(final Level level)
		{
		_defaultLevel = level;
		}

	//the prefix used for all log file names
	public String getPrefix()
		{
		return _prefix;
		}

	public void setPrefix(String prefix)
		{
		_prefix = prefix;
		}
	
	public ConsoleAppender addConsoleAppender()
		{
		return addConsoleAppender("stdout", true);
		}

	public ConsoleAppender addConsoleAppender(final String name, final boolean stdout)
		{
		final String target = stdout ? "System.out" : "System.err";
		final ConsoleAppender consoleAppender = new ConsoleAppender();
		consoleAppender.setTarget(target);
		consoleAppender.setName(name);
		// The writer is replaced only after addAppender, because the activateOptions call made
		// there sets the appender's writer from its target and would override an earlier
		// setWriter.
		addAppender(consoleAppender, true);
		// the process's real standard output/error, not a System.out/err that overrideSystemOut/Err replaced
		consoleAppender.setWriter(new OutputStreamWriter(new FileOutputStream(stdout ? FileDescriptor.out : FileDescriptor.err)));
		return consoleAppender;
		}

	public void addAppender(final Appender appender, final boolean applyDefaults)
		{
		addAppender(null, appender, applyDefaults);
		}

	public void addAppender(Logger logger, final Appender appender, final boolean applyDefaults)
		{
		// Only AppenderSkeleton subclasses get the default threshold, and only when theirs is
		// unset. When applyDefaults is false, the layout and activateOptions steps are skipped and
		// the appender is attached as it is.
		if(appender instanceof AppenderSkeleton)
			{
			AppenderSkeleton appenderSkeleton = (AppenderSkeleton)appender;
			if(appenderSkeleton.getThreshold() == null)
				appenderSkeleton.setThreshold((org.apache.log4j.Level)getDefaultLevel().getDelegate());
			}
		if(applyDefaults)
			{
			if(appender.getLayout() == null)
				appender.setLayout(getDefaultLayout());
			if(appender instanceof OptionHandler)
				((OptionHandler)appender).activateOptions();
			}
		// A null logger means the root logger.
		if(null == logger)
			logger = LoggerHelper.getLogger().getRoot();

		org.apache.log4j.Logger delegate = (org.apache.log4j.Logger)logger.getDelegate();
		//if an appender already exists with this name, lets remove it so new appender takes over
		delegate.removeAppender(appender.getName());
		delegate.addAppender(appender);
		}

	public void setLogsDirectory(Directory logsDirectory)
		{
		_logsDirectory = logsDirectory;
		}


	//the location used for archived log files
	public Directory getArchivesDirectory()
		{
		// Defaults to an "archives" subdirectory of the logs directory. The existence check and
		// creation run on every call, so a directory deleted at runtime is recreated.
		if(null == _archivesDirectory)
			_archivesDirectory = new Directory(getLogsDirectory(), "archives");
		if(!_archivesDirectory.exists())
			_archivesDirectory.makeDirectories();
		return _archivesDirectory;
		}

	//the location used for all log files
	public Directory getLogsDirectory()
		{
		if(null == _logsDirectory)
			{
			// A relative path, so it resolves against the process's working directory.
			_logsDirectory = new Directory("./.logs/");
			}
		if(!_logsDirectory.exists())
			_logsDirectory.makeDirectories();
		return _logsDirectory;
		}

	/**
	 * Both files share the prefix, but each name takes its own timestamp call. The details file
	 * receives everything from TRACE up, the errors file only WARN and above, and both trigger
	 * housekeeping.
	 */
	public void addStandardFileAppenders()
		{
		// add the details appender.
		addFileAppender("details", Level.TRACE, new File(getLogsDirectory(), getPrefix() + "-" + File.getFileSystemCompatibleTimestamp() + ".details"), true);

		// add the error appender.
		addFileAppender("errors", Level.WARN, new File(getLogsDirectory(), getPrefix() + "-" + File.getFileSystemCompatibleTimestamp() + ".errors"), true);
		}


	public void doHouseKeeping(final String suffix, final File file)
		{
		try
			{
			// Anonymous HouseKeeper subclass configured in its instance initializer and then run
			// once against the file. It archives into the canonical path of the archives
			// directory, which getArchivesDirectory creates if needed.
			new HouseKeeper()
				{
				{
				setFilenamePrefix(AbstractLoggingConfigurator.this.getPrefix());
				setFilenameSuffix(suffix);
				setKeepFor("7 days");
				setArchiveDirectory(AbstractLoggingConfigurator.this.getArchivesDirectory().getCanonicalPath());

				AbstractLoggingConfigurator.this.setLogsDirectory(AbstractLoggingConfigurator.this.getLogsDirectory());
				AbstractLoggingConfigurator.this.setPrefix(AbstractLoggingConfigurator.this.getPrefix());
				}
				}.doHouseKeeping(file.asFile());
				;
			}
		catch(Exception e)
			{
			// Any failure is rethrown through ExceptionPropagator.wrap rather than being
			// swallowed.
			throw ExceptionPropagator.wrap(e);
			}
		}

	public FileAppender addFileAppender(final String name, Level level, final File file, boolean archiveOldLogFiles)
		{
		// Logged before the null check, so a null level shows as null here even though TRACE is
		// then used.
		logger.debug("adding file appender -- name = {}  file = {}  level = {}  archiveOldLogFiles = {}", name, file, level, archiveOldLogFiles);
		if(null == level)
			level = Level.TRACE;
		FileAppender fileAppender = new FileAppender();
		fileAppender.setName(name);
		fileAppender.setFile(file.getCanonicalPath());
		fileAppender.setImmediateFlush(true);
		// The threshold is set here, so addAppender's default threshold does not replace it.
		// Immediate flush pushes each event out as it is appended.
		fileAppender.setThreshold((org.apache.log4j.Level)level.getDelegate());
		addAppender(fileAppender, true);

		// Housekeeping runs after the appender is attached, so a failure there is thrown with the
		// appender already in place. The suffix comes from the canonical path held by the
		// appender, while the original File is what gets housekept.
		if(archiveOldLogFiles)
			{
			final File actualFile = new File(fileAppender.getFile());
			final String suffix = actualFile.getExtension();
			doHouseKeeping(suffix, file);
			}

		return fileAppender;
		}

	/**
	 * replaces stdout and stderr with log appenders
	 */
	public void overrideSystemErrAndOut()
		{
		overrideSystemErr();
		overrideSystemOut();
		}

	public EclipseConsoleAppender addEclipseConsoleAppender()
		{
		logger.debug("addEclipseConsoleAppender()");

		EclipseConsoleAppender eclipseConsoleAppender = new EclipseConsoleAppender();
		// Threshold and layout are set explicitly, so addAppender's defaults find nothing to fill
		// in and it only activates options and attaches.
		eclipseConsoleAppender.setThreshold((org.apache.log4j.Level)getDefaultLevel().getDelegate());
		eclipseConsoleAppender.setLayout(getDefaultLayout());

		addAppender(eclipseConsoleAppender, true);

		return eclipseConsoleAppender;
		}

	public EclipseConsoleAppender addProcmanConsoleAppender()
		{
		// Adds the "stdout" console appender as well, so each event reaches both it and the
		// EclipseConsoleAppender.
		addConsoleAppender();

		EclipseConsoleAppender eclipseConsoleAppender = new EclipseConsoleAppender();
		eclipseConsoleAppender.setThreshold((org.apache.log4j.Level)getDefaultLevel().getDelegate());
		eclipseConsoleAppender.setLayout(getDefaultLayout());

		addAppender(eclipseConsoleAppender, true);

		return eclipseConsoleAppender;
		}

	public void overrideSystemOut()
		{
		// Text printed to System.out becomes INFO records of the logger named "stdout".
		System.setOut(new LoggedOutputStream(Level.INFO, LoggerHelper.getLogger("stdout")));
		}

	public void overrideSystemErr()
		{
		// Text printed to System.err becomes WARN records of the logger named "stderr".
		System.setErr(new LoggedOutputStream(Level.WARN, LoggerHelper.getLogger("stderr")));
		}

	public void addUncaughtExceptionHandler()
		{
		final Logger logger = LoggerHelper.getLogger("UncaughtExceptionHandler");
		Thread.setDefaultUncaughtExceptionHandler
			(
			new Thread.UncaughtExceptionHandler()
				{
				@Override
				public void uncaughtException(Thread t, Throwable e)
					{
					// The thread id fills the placeholder and the throwable is passed last.
					logger.error("uncaught exception from thread {}", t.getId(), e);
					}
				}
			);
		}
	}
