/*
 * Builds log4j appenders and attaches them to the root log4j logger or to a given log: plain and
 * housekeeping files, stdout or stderr, an Eclipse console, SMTP error mail, and a filter for jdbc
 * probe queries. It also sets log levels, routes System.out and System.err into loggers and
 * installs a default uncaught-exception handler. Appenders read the shared prefix, log directory,
 * default layout and default level when they are created, so those must be set first. Every add
 * goes through addAppender, which fills a missing threshold and layout, activates options and
 * replaces any appender of the same name.
 */
package net.jalmetor.logging;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

import net.jalmetor.guice.bootstrap.ApplicationName;
import net.jalmetor.guice.bootstrap.ConfigurationDirectory;
import net.jalmetor.logging.log4j.EclipseConsoleAppender;
import net.jalmetor.logging.log4j.HouseKeepingFileAppender;
import net.jalmetor.logging.log4j.SmtpAppender;
import net.jalmetor.net.SmtpConfig;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.OptionHandler;
import org.apache.log4j.spi.RootLogger;

/**
 * Guice keeps one instance per injector, so the prefix, directories, layout and level set on it
 * apply to every appender later added through that injector.
 */
@Singleton
public class LoggingConfigurator {

    /**
     * log4j PatternLayout: time of day, thread name, nested diagnostic context, level padded to
     * five characters, logger name, message, line separator.
     */
    public static final String DEFAULT_PATTERN_LAYOUT = "%d{ABSOLUTE} | %t | %x | %-5p | %c | %m%n";

    /**
     * Left null when not injected; getConfigurationDirectory then falls back to the working
     * directory.
     */
    @Inject
    ConfigurationDirectory _configurationDirectory;
    /**
     * Both directories are resolved lazily and created on disk when first asked for; a directory
     * given through a setter is also created if missing.
     */
    private Directory logDirectory_;
    private Directory archiveDirectory_;
    private String prefix_;

    private Layout defaultLayout_;
    /**
     * Threshold for appenders that have none, and the root level that basicConfig applies; TRACE
     * lets every level pass.
     */
    private Level defaultLevel_ = Level.TRACE;
    /**
     * Captured when the configurator is built; the appender methods here work on the root log
     * rather than on this repository.
     */
    private LoggerRepository loggerRepository_ = LogManager.getLoggerRepository();
    /**
     * Shared by each HouseKeeper created for a housekeeping file appender.
     */
    @Inject
    HouseKeeperManager _houseKeeperManager; 

  /**
   * Private but injectable, so instances come from a Guice injector, which also fills the fields
   * and calls the injectable setPrefix.
   */
  @Inject 
  private LoggingConfigurator() {
    
  }

    /**
     * Goes through the root Log; setRootLevel below sets the same level directly on the log4j
     * delegate.
     */
    public void setRootLoggerLevel(Level level) {
        LoggerHelper.getLogger().getRoot().setLevel(level);
    }

    public void setLoggerLevel(Class clazz, Level level) {
        LoggerHelper.getLogger(clazz).setLevel(level);
    }

    public void setLoggerLevel(String name, Level level) {
        LoggerHelper.getLogger(name).setLevel(level);
    }

    /**
     * No level, so no threshold is set here; addAppender supplies the default threshold if the
     * appender is an AppenderSkeleton without one.
     */
    public HouseKeepingFileAppender addDetailAppender() {
        return addHouseKeepingFileAppender(null, "detail", ".details");
    }

    /**
     * Every setting is made before addAppender, so its activateOptions call runs with the complete
     * configuration; the appender goes to the root log.
     */
    public void addEmailErrorsAppender(String name, SmtpConfig smtpConfig, String from, String to, String subject) {
        SmtpAppender appender = new SmtpAppender();
        appender.setName(name);
        appender.setBlackoutDuration("5 minutes");
        appender.setBufferSize(1024);
        appender.setLayout(getDefaultLayout());

        appender.setSmtpConfig(smtpConfig);
        appender.setFrom(from);
        appender.setTo(to);
        appender.setSubject(subject);

        addAppender(appender, true);
    }

    /**
     * WARN threshold: only WARN and more severe events reach the .errors file.
     */
    public HouseKeepingFileAppender addErrorAppender() {
        return addHouseKeepingFileAppender(Level.WARN, "error", ".errors");
    }

    public HouseKeepingFileAppender addHouseKeepingFileAppender(Level level, String name, String suffix) {
        return addHouseKeepingFileAppender(null, level, name, suffix);
    }

    /**
     * With prefix app and name error, the filename prefix is <log dir>/app-error- and the suffix
     * .errors; without a prefix it is <log dir>/error-. Asking for the archive directory also
     * creates the log and archive directories.
     */
    public HouseKeepingFileAppender addHouseKeepingFileAppender(Log log, Level level, String name, String suffix) {
        HouseKeepingFileAppender houseKeepingFileAppender = new HouseKeepingFileAppender(new HouseKeeper(getHouseKeeperManager()));
        houseKeepingFileAppender.setArchiveDirectory(this.getArchiveDirectory().getCanonicalPath());
        houseKeepingFileAppender.setName(name);

        StringBuilder sb = new StringBuilder();
        if (prefix_ != null)
            sb.append(prefix_ + "-");

        sb.append(name + "-");

        houseKeepingFileAppender.setFilenamePrefix(getLogDirectory().getCanonicalPath() + "/" + sb);
        // A suffix given as errors becomes .errors; the suffix must not be null.
        if (!suffix.startsWith(".")) {
            suffix = "." + suffix;
        }
        houseKeepingFileAppender.setFilenameSuffix(suffix);
        houseKeepingFileAppender.setDaysToKeep(30);
        houseKeepingFileAppender.setLayout(getDefaultLayout());
        // A null level leaves the threshold to addAppender's default.
        if (level != null)
            houseKeepingFileAppender.setThreshold((org.apache.log4j.Level) level.getDelegate());

        addAppender(log, houseKeepingFileAppender, true);

        return houseKeepingFileAppender;
    }

    /**
     * Only the root log4j logger is touched, and its delegate must be a log4j RootLogger;
     * appenders attached to another log through addAppender(Log, ...) stay.
     */
    public void removeAppender(String name) {
        ((RootLogger) LogHelper.getFactory().getRootLog().getDelegate()).removeAppender(name);
    }

    public void removeAppender(Appender appender) {
        ((RootLogger) LogHelper.getFactory().getRootLog().getDelegate()).removeAppender(appender);
    }

    public void addAppender(Appender appender, boolean activateOptions) {
        this.addAppender(null, appender, activateOptions);
    }

    public void addAppender(Log log, Appender appender, boolean activateOptions) {
        // Only an AppenderSkeleton threshold can be read here; a threshold that is already set, as
        // by addErrorAppender, is kept.
        if (appender instanceof AppenderSkeleton) {
            AppenderSkeleton skeleton = (AppenderSkeleton) appender;
            if (skeleton.getThreshold() == null)
                skeleton.setThreshold((org.apache.log4j.Level) getDefaultThreshhold().getDelegate());
        }

        // With activateOptions false the appender is attached as given, without a default layout
        // or activation.
        if (activateOptions) {
            if (appender.getLayout() == null) {
                appender.setLayout(getDefaultLayout());
            }
            if (appender instanceof OptionHandler) {
                ((OptionHandler) appender).activateOptions();
            }
        }

        // A null log means the root, as in every public add method that has no log parameter.
        if (log == null) {
            log = LoggerHelper.getLogger().getRoot();
        }

        org.apache.log4j.Logger delegate = (org.apache.log4j.Logger) log.getDelegate();
        // Removing by name first makes a second add under the same name replace the first: calling
        // addErrorAppender twice leaves one error appender on the log.
        delegate.removeAppender(appender.getName());
        delegate.addAppender(appender);
    }

    public Directory getConfigurationDirectory() {
        if (_configurationDirectory == null) {
            _configurationDirectory = new ConfigurationDirectory(new Directory("."));
        }
        return _configurationDirectory.get();
    }

    /**
     * Resolves ./logs/ under the configuration directory unless setLogDirectory gave one.
     */
    public Directory getLogDirectory() {
        if (logDirectory_ == null) {
            logDirectory_ = new Directory(getConfigurationDirectory(), "./logs/");
        }

        if (!logDirectory_.exists()) {
            logDirectory_.makeDirectories();
        }

        return logDirectory_;
    }

    /**
     * archives sits inside the log directory, so this call may create both.
     */
    public Directory getArchiveDirectory() {
        if (archiveDirectory_ == null) {
            archiveDirectory_ = new Directory(getLogDirectory(), "archives");
        }

        if (!archiveDirectory_.exists()) {
            archiveDirectory_.makeDirectories();
        }

        return archiveDirectory_;
    }

    /**
     * Built once and shared by every appender that takes the default; setDefaultLayout changes it
     * only for appenders added afterwards.
     */
    public Layout getDefaultLayout() {
        if (defaultLayout_ == null) {
            PatternLayout layout = new PatternLayout();
            layout.setConversionPattern(DEFAULT_PATTERN_LAYOUT);
            layout.activateOptions();
            defaultLayout_ = layout;
        }

        return defaultLayout_;
    }

    public void setDefaultLayout(Layout defaultLayout) {
        defaultLayout_ = defaultLayout;
    }

    public String getPrefix() {
        return prefix_;
    }

    public void setPrefix(String prefix) {
        prefix_ = prefix;
    }

    /**
     * Guice calls this on injection, so the prefix starts as the application name;
     * setPrefix(String) can replace it later.
     */
    @Inject
        public void setPrefix(ApplicationName prefix) {
        prefix_ = prefix.get();
    }
    public void setArchiveDirectory(Directory archiveDirectory) {
        archiveDirectory_ = archiveDirectory;
    }

    public void setLogDirectory(Directory logDirectory) {
        logDirectory_ = logDirectory;
    }

    private org.apache.log4j.Logger getRootLogger() {
        return (org.apache.log4j.Logger) LogHelper.getFactory().getRootLog().getDelegate();
    }

    public EclipseConsoleAppender addEclipseConsoleAppender() {
        EclipseConsoleAppender eclipseConsoleAppender = new EclipseConsoleAppender();

        // Threshold and layout are read from the fields now. defaultLayout_ is still null if
        // neither getDefaultLayout nor setDefaultLayout has run, and addAppender then fills in the
        // default layout.
        eclipseConsoleAppender.setThreshold((org.apache.log4j.Level) defaultLevel_.getDelegate());
        eclipseConsoleAppender.setLayout(defaultLayout_);

        addAppender(eclipseConsoleAppender, true);

        return eclipseConsoleAppender;
    }

    /**
     * Plain file appenders with timestamped names, details at TRACE and errors at WARN.
     */
    public void addStandardFileAppenders() {
        this.addFileAppender("details", Level.TRACE, new File(getLogDirectory(), this.getPrefix() + "-" + File.getFileSystemCompatibleTimestamp() + ".details"));
        this.addFileAppender("errors", Level.WARN, new File(getLogDirectory(), this.getPrefix() + "-" + File.getFileSystemCompatibleTimestamp() + ".errors"));
    }

    public HouseKeepingFileAppender[] addStandardHouseKeepingAppenders() {
        HouseKeepingFileAppender[] rv = new HouseKeepingFileAppender[2];
        rv[0] = addDetailAppender();
        rv[1] = addErrorAppender();
        return rv;
    }

    public ConsoleAppender addConsoleAppender(String name, boolean stdout) {
        String target = null;
        if (stdout) {
            target = "System.out";
        } else {
            target = "System.err";
        }

        ConsoleAppender consoleAppender = new ConsoleAppender();
        consoleAppender.setTarget(target);
        consoleAppender.setName(name);
        // activateOptions inside addAppender sets up the writer from the target, so the writer is
        // replaced afterwards; swapping the order would lose the replacement.
        addAppender(consoleAppender, true);
        // the process's real standard output/error, not a System.out/err that log.override-system-out/err replaced
        consoleAppender.setWriter(new OutputStreamWriter(new FileOutputStream(stdout ? FileDescriptor.out : FileDescriptor.err)));
        return consoleAppender;
    }

    public FileAppender addFileAppender(String name, Level level, File file) {
        // A null level means TRACE, so the file receives every event, each flushed at once.
        if (level == null) {
            level = Level.TRACE;
        }

        FileAppender fileAppender = new FileAppender();
        fileAppender.setName(name);
        fileAppender.setFile(file.getCanonicalPath());
        fileAppender.setImmediateFlush(true);
        fileAppender.setThreshold((org.apache.log4j.Level) level.getDelegate());
        addAppender(fileAppender, true);

        return fileAppender;
    }

    public Level getDefaultThreshhold() {
        return defaultLevel_;
    }

    public void addConsoleAppender() {
        addConsoleAppender("stdout", true);
    }

    public void setDefaultLevel(Level defaultLevel) {
        defaultLevel_ = defaultLevel;
    }

    public void setRootLevel(Level level) {
        // Sets the log4j root level directly; the delegate must be a log4j Logger.
        org.apache.log4j.Logger delegate = (org.apache.log4j.Logger) LogHelper.getFactory().getRootLog().getDelegate();
        delegate.setLevel((org.apache.log4j.Level) level.getDelegate());
    }

    /**
     * Console on stdout plus the default level on the root; with TRACE as the default, every event
     * reaches stdout.
     */
    public void basicConfig() {
        addConsoleAppender();
        setRootLoggerLevel(defaultLevel_);
    }

    public LoggerRepository getLoggerRepository() {
        return loggerRepository_;
    }

    public void setLoggerRepository(LoggerRepository loggerRepository) {
        loggerRepository_ = loggerRepository;
    }

    /**
     * Prefix first: the housekeeping appenders build their file names from it when they are
     * created.
     */
    public void initDefaultConfig(String prefix) {
        setPrefix(prefix);
        addStandardHouseKeepingAppenders();
        addEclipseConsoleAppender();
    }

    public void noLogging() {
        // Only the root level changes; loggers that have a level of their own keep it.
        getRootLogger().setLevel(org.apache.log4j.Level.OFF);
    }

    public void addNoSelectOnePlusOneFilter() {
        // One filter instance is shared by all root appenders present now; appenders added later
        // do not get it.
        NoSelectOnePlusOneFilter f = new NoSelectOnePlusOneFilter();
        Enumeration appenders = getRootLogger().getAllAppenders();
        while (appenders.hasMoreElements()) {
            Appender appender = (Appender) appenders.nextElement();

            // only add the filter to appenders that do not already have one
            Filter filter = appender.getFilter();
            // Walks the filter chain; breaking out leaves filter non-null, which marks an appender
            // that already has this filter.
            while (filter != null) {
                if (filter instanceof NoSelectOnePlusOneFilter) {
                    break;
                }
                filter = filter.getNext();
            }
            if (filter == null) {
                appender.addFilter(f);
            }

        }
    }

    /**
     * Denies events from loggers named jdbc.* whose message contains select 1+1. ACCEPT for
     * everything else makes log4j skip any later filters in the chain.
     */
    class NoSelectOnePlusOneFilter extends Filter {
        @Override
        public int decide(LoggingEvent event) {

            if (event.getLoggerName().startsWith("jdbc.")) {
                String m = (String) event.getMessage();
                if (m.contains("select 1+1")) {
                    return Filter.DENY;
                }
            }
            return Filter.ACCEPT;
        }
    }

    /**
     * Housekeeping files, crash logging, then both standard streams redirected into loggers; no
     * console appender is added here.
     */
    public void doDefaultStandaloneAppConfig() {
        addStandardHouseKeepingAppenders();
        addUncaughtExceptionHandler();
        overrideSystemErr();
        overrideSystemOut();
    }

    public void addUncaughtExceptionHandler() {
        final Logger logger = LoggerHelper.getLogger("UncaughtExceptionHandler");
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The thread id fills {}; the throwable follows as one more argument.
                logger.error("uncaught exception from thread {}", t.getId(), e);

            }
        });
    }

    public void overrideSystemErrAndOut() {
        overrideSystemErr();
        overrideSystemOut();
    }

    public void overrideSystemOut() {
        // stdout is given INFO and stderr WARN; with the standard housekeeping appenders WARN
        // passes the .errors threshold and INFO does not.
        System.setOut(new LoggedOutputStream(Level.INFO, LoggerHelper.getLogger("stdout")));
    }

    public void overrideSystemErr() {
        System.setErr(new LoggedOutputStream(Level.WARN, LoggerHelper.getLogger("stderr")));
    }

    public HouseKeeperManager getHouseKeeperManager() {
        return _houseKeeperManager;
    }
}
