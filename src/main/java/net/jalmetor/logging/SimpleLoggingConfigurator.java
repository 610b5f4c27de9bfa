package net.jalmetor.logging;

/**
 * a simple implementation of the abstract class that allows for passing in a
 * specific location of the configuration file or just use the defaults.
 */
public class SimpleLoggingConfigurator extends AbstractLoggingConfigurator {

	public SimpleLoggingConfigurator() {
		// The cast selects the String constructor. Null stands for no explicit location.
		this((String) null);
	}

	public SimpleLoggingConfigurator(String configLocation) {
		super(configLocation);
	}

}
