package net.jalmetor.logging;

/**
 * a simple implementation of the abstract class that allows for passing in a
 * prefix for the log file names or just use the defaults.
 */
public class SimpleLoggingConfigurator extends AbstractLoggingConfigurator {

	public SimpleLoggingConfigurator() {
		// Null leaves the prefix unset.
		this(null);
	}

	public SimpleLoggingConfigurator(String prefix) {
		super(prefix);
	}

}
