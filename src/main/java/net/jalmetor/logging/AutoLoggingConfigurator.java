/*
 * Chooses the logging setup from system properties. Each option is registered under a "log." key,
 * and its action runs on a SimpleLoggingConfigurator when a system property of that name is
 * present. A default action runs afterwards unless log.no-default was given. apply first records a
 * marker in the injected PropertySource, so later apply calls against that source return at once
 * and isAlreadyConfigured can report it. The file prefix comes from log.prefix or the application
 * name, and the logs directory comes from the injected LogDirectory.
 */
package net.jalmetor.logging;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import net.jalmetor.collections.CaseInsensitiveMapWrapper;
import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.guice.PropertySource;
import net.jalmetor.guice.bootstrap.ApplicationName;
import net.jalmetor.guice.bootstrap.LogDirectory;
import net.jalmetor.lang.Function0;
import net.jalmetor.lang.Pair;
import net.jalmetor.lang.StringX;
import net.jalmetor.util.ProcessManagerHelper;

import org.apache.log4j.ConsoleAppender;

@Singleton
public class AutoLoggingConfigurator
	{
	Logger				logger		= LoggerHelper.getLogger();
	/**
	 * Cleared only by the log.no-default action. apply checks it after all options have run, so
	 * that option's position among the others does not matter.
	 */
	boolean				_doDefault	= true;

	final PropertySource	_propertySource;
	final ApplicationName	_applicationName;
	final LogDirectory		_logDirectory;
	final SimpleLoggingConfigurator			_simpleLoggingConfigurator;

	/**
	 * Marker property written on the first apply; its presence, whatever its value, blocks
	 * reconfiguration.
	 */
	static final String LogAutoProcessedKey = "log.auto.processed";
	public static boolean isAlreadyConfigured()
		{
		// Reads the marker through the injector's PropertySource, so no configurator instance is
		// needed.
		return DependencyInjector.getInstance(PropertySource.class).has(LogAutoProcessedKey);
		}

	/**
	 * Maps each full key, such as "log.console", to its usage text and action, stored in a
	 * LinkedHashMap passed to CaseInsensitiveMapWrapper.
	 */
	Map<String, Pair<String, Function0<Void>>> _options = new CaseInsensitiveMapWrapper(new LinkedHashMap());

	@Inject
	public AutoLoggingConfigurator
		(
		final PropertySource propertySource, 
		final ApplicationName applicationName, 
		final LogDirectory logDirectory
		)
		{
		// Actions are only stored here and run later from apply. They use
		// _simpleLoggingConfigurator, which is assigned further down, so none may be invoked from
		// inside the constructor.
		addOption("console",
		          "standard System.out logging",
		          new Function0<Void>()
				    {
				    @Override
				    public Void apply()
					    {
					    doConsole();
					    return null;
					    }
				    });
		addOption("eclipse",
		          "standard eclipse logging with warnings and errors in red (aka System.err) everything else in black (System.out)",
		          new Function0<Void>()
				    {
				    @Override
				    public Void apply()
					    {
					    doEclipe();
					    return null;
					    }
				    });
		addOption("procman",
		          "logging for a process manager app System.out gets everything, System.err gets warnings and errors",
		          new Function0<Void>()
				    {
				    @Override
				    public Void apply()
					    {
					    doProcman();
					    return null;
					    }
				    });
		addOption("stdfile",
		          "creates the standard details and errors log files, override the file prefix with log.prefix and location with lod.dir",
		          new Function0<Void>()
				    {
				    @Override
				    public Void apply()
					    {
					    doStdFile();
					    return null;
					    }
				    });
		addOption("usage",
		          "shows this message to stdout",
		          new Function0<Void>()
				    {
				    @Override
				    public Void apply()
					    {
					    doUsage();
					    return null;
					    }
				    });
		addOption("usage.stderr",
		          "shows this message to stderr",
		          new Function0<Void>()
				    {
				    @Override
				    public Void apply()
					    {
					    doUsageStderr();
					    return null;
					    }
				    });
		addOption("no-default",
		          "turn off default config, all config must be explicit",
		          new Function0<Void>()
				    {
				    @Override
				    public Void apply()
					    {
					    doNoDefault();
					    return null;
					    }
				    });
		addOption("override-system-err",
		          "override System.err to log to a logger",
		          new Function0<Void>()
				    {
				    @Override
				    public Void apply()
					    {
					    doOverrideSystemErr();
					    return null;
					    }
				    });
		addOption("override-system-out",
		          "override System.out to log to a logger",
		          new Function0<Void>()
				    {
				    @Override
				    public Void apply()
					    {
					    doOverrideSystemOut();
					    return null;
					    }
				    });

		_propertySource = propertySource;
		_applicationName = applicationName;
		_logDirectory = logDirectory;
		// getPrefix reads _propertySource and _applicationName, so both must be assigned before
		// this line.
		_simpleLoggingConfigurator = new SimpleLoggingConfigurator(getPrefix());
		_simpleLoggingConfigurator.setLogsDirectory(_logDirectory.get());
		}

	String getPrefix()
		{
		// log.prefix from the property source wins; otherwise the application name is used. For
		// example, with no log.prefix and an application named "app", files are named like
		// app-<timestamp>.details.
		return _propertySource.get("log.prefix", _applicationName.get());
		}

	public void addOption(String key, final String description, final Function0<Void> action)
		{
		// Registering "console" stores it under "log.console", the system property that apply
		// looks for. Registering an existing key replaces its description and action.
		key = "log." + key;
		_options.put(key, Pair.create(description, action));
		}

	public void doOverrideSystemOut()
		{
		logger.debug("doOverrideSystemOut()");
		_simpleLoggingConfigurator.overrideSystemOut();
		}

	public void doOverrideSystemErr()
		{
		logger.debug("doOverrideSystemErr()");
		_simpleLoggingConfigurator.overrideSystemErr();
		}

	public void doConsole()
		{
		logger.debug("doConsole()");
		_simpleLoggingConfigurator.addConsoleAppender();
		}

	public void doEclipe()
		{
		logger.debug("doEclipe()");
		_simpleLoggingConfigurator.addEclipseConsoleAppender();
		}

	public void doProcman()
		{
		logger.debug("doProcman()");
		_simpleLoggingConfigurator.addConsoleAppender();

		// A second console appender, named "stderr" so that removal by name does not replace the
		// "stdout" one, which writes to standard error. Its threshold is raised to WARN after
		// addAppender gave it the default level. An INFO event then goes only to stdout, while an
		// ERROR goes to both.
		ConsoleAppender errorsAppender = _simpleLoggingConfigurator.addConsoleAppender("stderr", false);
		errorsAppender.setThreshold(org.apache.log4j.Level.WARN);
		}

	public void doUsageStderr()
		{
		logger.debug("doUsageStderr()");
		doUsage(System.err);
		}

	public void doUsage()
		{
		logger.debug("doUsage()");
		doUsage(System.out);
		}

	public void doUsage(PrintStream out)
		{
		// The text is built in memory first, so the same string goes to the stream and to
		// log-usage.txt in the working directory.
		StringWriter sw = new StringWriter();
		PrintWriter writer = new PrintWriter(sw);
		writer.println("logging config options, set via setting the system property");

		for(String key : _options.keySet())
			{
			final Pair<String, Function0<Void>> details = _options.get(key);
			// Keys are padded to 25 characters so the descriptions line up.
			writer.println("   " + StringX.padRight(key, 25) + " - " + details.getLeft());
			}
		writer.println();
		writer.println("   log.dir=dir        - set the directory to use for any file based loggers");
		writer.println("   log.prefix=appname - prefix to use for log filenames");
		writer.close();
		final String usage = sw.toString();
		out.println(usage);

		try
			{
			FileWriter fw = new FileWriter("log-usage.txt");
			fw.write(usage);
			fw.close();
			}
		catch(Exception e)
			{
			// A failure to write the file is printed and swallowed, because the usage text has
			// already been shown.
			e.printStackTrace();
			}
		}

	public void doNoDefault()
		{
		logger.debug("doNoDefault()");
		_doDefault = false;
		}

	public void doStdFile()
		{
		logger.debug("doStdFile()");
		_simpleLoggingConfigurator.addStandardFileAppenders();
		}

	public void doDefault()
		{
		logger.debug("doDefault()");
		//special case for running in proc manager
		if(ProcessManagerHelper.isRunningInProcessManager())
			{
			doProcman();
			}
		}

	public void apply()
		{
		apply(null);
		}

	public void apply(Function0<Void> defaultAction)
		{
		// The marker is set before any option runs, so an apply triggered from inside an action
		// returns immediately instead of configuring twice.
		if(_propertySource.has(LogAutoProcessedKey))
			return;
		_propertySource.set(LogAutoProcessedKey, "true");

		//by default we just call ourselves
		if(null == defaultAction)
			defaultAction = new Function0<Void>()
				{
				@Override
				public Void apply()
					{
					doDefault();
					return null;
					}
				};

		for(String key : _options.keySet())
			{
			// Any value counts, including "false": -Dlog.console=false still adds the console
			// appender. Options are read from JVM system properties, unlike the prefix, which
			// comes from the PropertySource.
			if(System.getProperty(key) != null)
				{
				logger.debug("configuring " + key);
				_options.get(key).getRight().apply();
				}
			}

		if(_doDefault)
			{
			logger.debug("running default config");
			// Runs the caller's action if one was given, otherwise doDefault.
			defaultAction.apply();
			}
		}
	}
