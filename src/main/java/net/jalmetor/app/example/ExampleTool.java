package net.jalmetor.app.example;

import com.google.inject.Inject;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.jalmetor.app.ToolRunner;
import net.jalmetor.guice.bootstrap.ApplicationName;
import net.jalmetor.guice.bootstrap.ConfigurationDirectory;
import net.jalmetor.lang.ThreadScheduler;
import net.jalmetor.lang.TimeDuration;
import net.jalmetor.transaction.TransactionManager;

/**
 * The library's short example: a tool started from its main through ToolRunner and the global
 * injector. See README.md for the command that builds and runs it.
 */
public class ExampleTool extends ToolRunner
{
	@Inject ApplicationName _applicationName;
	@Inject ConfigurationDirectory _configurationDirectory;
	@Inject TransactionManager _transactionManager;
	@Inject ThreadScheduler _scheduler;

	public static void main(String[] args)
	{
		startFromMain();
	}

	@Override
	protected void run() throws Exception
	{
		logger.info("running the example");
		System.out.println("application name: " + _applicationName.get());
		System.out.println("configuration directory: " + _configurationDirectory.get());

		String uid = _transactionManager.run(new Callable<String>() {
			public String call() {
				return TransactionManager.getTransactionUid();
			}
		});
		System.out.println("ran transaction " + uid);

		// the injected scheduler runs tasks only once the tool's start fired the config event
		_scheduler.schedule("example task", new TimeDuration("100ms"), new Runnable() {
			public void run() {
				System.out.println("scheduled task ran on " + Thread.currentThread().getName());
			}
		}).get(10, TimeUnit.SECONDS);
	}
}
