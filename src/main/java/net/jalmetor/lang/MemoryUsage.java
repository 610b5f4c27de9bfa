/*
 * Logs JVM heap figures in megabytes, either once from main or repeatedly through an injected
 * scheduler.
 */
package net.jalmetor.lang;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

import org.apache.log4j.BasicConfigurator;

public class MemoryUsage {

	private static final Logger logger = LoggerHelper.getLogger();

	public static void logit() {
		// Figures are gathered only when debug logging is on, although the entry is written at
		// info level. The value labelled used is totalMemory, the heap the JVM currently holds.
		if (logger.isDebugEnabled()) {
			final Runtime rt = Runtime.getRuntime();
			final String maxmemory = inMegabytes(rt.maxMemory());
			final String totalMemory = inMegabytes(rt.totalMemory());
			final String freeMemory = inMegabytes(rt.freeMemory());
			logger.info("max=" + maxmemory + "  free=" + freeMemory + "  used=" + totalMemory);
		}
	}

	private static String inMegabytes(final long bytes) {
		final double mb = 1024 * 1024;
		// Rounds half-even to two places: 1572864 bytes divides to 1.5 and prints as "1.50mb".
		return new BigDecimal(bytes / mb).setScale(2, RoundingMode.HALF_EVEN).toString() + "mb";
	}

	public static void logitRepeatedlyGui(final TimeDuration duration) {
		// The injector supplies the ThreadScheduler, which is asked to run logit repeatedly under
		// the name "logit" at the given interval.
		DependencyInjector.get().getInstance(ThreadScheduler.class).scheduleRepeating("logit", duration, new Runnable() {

			public void run() {
				logit();
			}
		});
	}

	public static void main(final String[] args) {
		// Sets up a basic log4j console configuration before the single call.
		BasicConfigurator.configure();
		logit();
	}
}
