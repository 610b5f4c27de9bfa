package net.jalmetor.app;

import com.google.inject.Inject;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.guice.LifeCycleManager;
import net.jalmetor.lang.ClassX;
import net.jalmetor.logging.Log;
import net.jalmetor.logging.LogHelper;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.logging.LoggingConfigurator;

/**
 * Base for command-line tools. Subclasses put their work in run(). start() always ends the JVM
 * through System.exit, so nothing runs after it.
 */
public class ToolRunner
{
	protected Log logger = LogHelper.getLog();
	@Inject
	protected LoggingConfigurator _loggingConfigurator;
	@Inject
	protected LifeCycleManager _lifeCycleManager;

	protected void start()
	{
		int exitCode = 0;
		// Exceptions from configureLogging or run are logged and give exit code 1. Errors are not
		// caught, so they skip the "done" log and the exit call.
		try
		{
			configureLogging();
			// the configuration is complete: start what waits for it (the injected ThreadScheduler)
			_lifeCycleManager.config.fire();

			logger.info("starting!!!!");

			run();
		}
		catch(Exception e)
		{
			logger.fatal(e);
			exitCode = 1;
		}

		logger.info("done!!!!");
		System.exit(exitCode);
	}

	protected void configureLogging() {
		_loggingConfigurator.setPrefix(getAppName());
		// the console appender is log4j's; other backends log to the console by their own defaults
		if (LoggerHelper.isLog4j())
			_loggingConfigurator.addConsoleAppender();
	}

	protected void run() throws Exception {

	};

	public String getAppName()
	{
		return ClassX.getShortName(getClass());
	}

	/**
	 * Must be called directly from the main method of a ToolRunner subclass. Stack frame 1 is that
	 * caller, and the cast fails for any other class.
	 */
	public static void startFromMain()
	{
		try
		{
			// the caller of this method is the class whose main() started the tool
			Class cls = ClassX.load(new Throwable().getStackTrace()[1].getClassName());
			// Set before the injector creates the instance, so anything built during injection
			// already sees it.
			System.setProperty("app.name", ClassX.getShortName(cls));
			((ToolRunner) DependencyInjector.get().getInstance(cls)).start();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
