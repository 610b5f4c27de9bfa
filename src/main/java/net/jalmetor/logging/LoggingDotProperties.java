/*
 * Applies a logging properties set, given directly or read from a file, to log4j. init does
 * nothing when enable is false. Otherwise, unless only levels are wanted, it gives the current
 * classloader its own log4j hierarchy, clears it, points the log4j LogFactory at it, and
 * configures the injector's LoggingConfigurator with directory, prefix, layout, root level and the
 * chosen appenders. In every enabled case, each level.<name> entry then sets that logger's level.
 */
package net.jalmetor.logging;

import com.google.inject.Injector;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import net.jalmetor.logging.log4j.LogFactoryLog4j;
import net.jalmetor.logging.log4j.Model3RepositorySelector;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;

import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggerRepository;

public class LoggingDotProperties {

	private Injector _injector;
	private Properties properties_;
	private Directory loggingDirectory_;
	private boolean levelsOnly_;

	public LoggingDotProperties(Injector injector, Properties properties, Directory loggingDirectory, boolean levelsOnly) {
		super();
		_injector = injector;
		this.properties_ = properties;
		this.loggingDirectory_ = loggingDirectory;
		this.levelsOnly_ = levelsOnly;
	}

	public LoggingDotProperties(Injector injector, File dotProperties, Directory loggingDirectory, boolean levelsOnly) {
		_injector = injector;
		properties_ = new Properties();
		this.loggingDirectory_ = loggingDirectory;
		this.levelsOnly_ = levelsOnly;

		// A missing file leaves the properties empty, so init runs with all defaults.
		if (dotProperties.exists()) {
			try {
				InputStream inputStream = dotProperties.createInputStream();
				properties_.load(inputStream);
				inputStream.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void init() {
		// Boolean.valueOf: only true, in any case, enables; any other value disables.
		boolean enable = Boolean.valueOf(properties_.getProperty("enable", "true"));

		if (enable) {
			if (!levelsOnly_) {
				// setup repository
				Model3RepositorySelector selector = Model3RepositorySelector.getInstance();
				selector.addHierarchyForCurrentClassloader();

				LoggerRepository loggerRepository = LogManager.getLoggerRepository();
				// Clears appenders and levels left in this hierarchy before new ones are added.
				loggerRepository.resetConfiguration();

				if (LogFactory.getInstance() instanceof LogFactoryLog4j) {
					LogFactoryLog4j logFactoryLog4j = (LogFactoryLog4j) LogFactory.getInstance();

					logFactoryLog4j.setLoggerRepository(loggerRepository);
				}
				String prefix = properties_.getProperty("prefix", "webapp");
				String layout = properties_.getProperty("layout", "%d{ABSOLUTE} | %t | %x | %-5p | %c | %m%n");
				String strLevel = properties_.getProperty("level", "trace");
				boolean houseKeeping = Boolean.valueOf(properties_.getProperty("houseKeeping", "true"));
				boolean eclipseConsole = Boolean.valueOf(properties_.getProperty("eclipseConsole", "true"));
				boolean console = Boolean.valueOf(properties_.getProperty("console", "false"));

				// A directory key overrides the directory passed in; the directory is created if
				// missing.
				String dirString = properties_.getProperty("directory", this.loggingDirectory_.getCanonicalPath());
				this.loggingDirectory_ = new Directory(dirString);
				this.loggingDirectory_.makeDirectories();

				// The configurator is a Guice singleton, so later calls through the same injector
				// see this setup.
				LoggingConfigurator loggingConfigurator = _injector.getInstance(LoggingConfigurator.class);
				loggingConfigurator.setLogDirectory(this.loggingDirectory_);
				loggingConfigurator.setPrefix(prefix);
				loggingConfigurator.setDefaultLayout(new PatternLayout(layout));
				loggingConfigurator.setRootLevel(net.jalmetor.logging.Level.fromString(strLevel));

				if (eclipseConsole) {
					loggingConfigurator.addEclipseConsoleAppender();
				}

				if (console) {
					loggingConfigurator.addConsoleAppender();
				}

				if (houseKeeping) {
					loggingConfigurator.addStandardHouseKeepingAppenders();
				}
			}

			// Runs also when levelsOnly is set: level.org.hibernate=warn sets the logger
			// org.hibernate to the level parsed from warn.
			for (Iterator iterator = properties_.keySet().iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				if (key.startsWith("level.")) {
					String name = key.substring("level.".length());
					Level levelObj = net.jalmetor.logging.Level.fromString(properties_.getProperty(key));
					LoggerHelper.getLogger(name).setLevel(levelObj);
				}
			}

		}
	}
}
