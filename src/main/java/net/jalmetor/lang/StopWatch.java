package net.jalmetor.lang;

import net.jalmetor.chrono.DateTime;
import net.jalmetor.logging.Level;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/** stop watch class that logs laps and elapsed times
 * supports stopStart */
public class StopWatch {

    /**
     * Holds only time carried over by reset(false); stop() zeros it after returning the total.
     */
    private TimeDuration elapsed_ = TimeDuration.ZERO;
    private Long start_;
    private Level loggingLevel_;
    private Logger logger_ = LoggerHelper.getLogger();
    private String description_;

    public StopWatch() {
        this(null);
    }

    public StopWatch(String description) {
        this(description, true, null, null);
    }

    public StopWatch(String description, Level level) {
        this(description, true, level, null);
    }

    public StopWatch(String description, Level level, Logger logger) {
        this(description, true, level, logger);
    }

    /**
     * @param description  starts with this string
     * @param startNow     if true the timer is started immediately
     * @param loggingLevel if null the start, stop, lap and elapsed messages are not logged
     * @param logger       if null it gets default Logger
     */
    public StopWatch(String description, boolean startNow, Level loggingLevel, Logger logger) {
        // Unlike NanosStopWatch, a null level turns logging off instead of defaulting to trace.
        loggingLevel_ = loggingLevel;
        if (logger == null) {
            logger_ = LoggerHelper.getLogger();
        } else {
            logger_ = logger;
        }

        if (description == null) {
            description_ = this.toString();
        } else {
            description_ = description;
        }

        description_ = description_ + ": ";

        if (startNow) {
            start();
        }
    }

    /**
     * Null messages suppress the stop and start log lines, so only the single lap line is written.
     * Because stop() zeros elapsed_, each lap covers only the time since the last start.
     */
    public TimeDuration stopStart(String msg) {
        TimeDuration duration = stop(null);
        if (loggingLevel_ != null)
            logger_.log(loggingLevel_, " {} {} lap {}", description_, msg, duration);
        start(null);
        return duration;
    }

    public TimeDuration elapsed(String msg) {
        TimeDuration duration = elapsed();
        if (loggingLevel_ != null)
            logger_.log(loggingLevel_, " {} {} elapsed {}", description_, msg, duration);
        return duration;
    }

    /**
     * returns time elapsed since the start.
     * but does not stop the stop watch.
     */
    public TimeDuration elapsed() {
        if (isStarted()) {
            // Resolution is whole milliseconds from currentTimeMillis, so wall-clock adjustments
            // shift the result.
            return new TimeDuration(diff() + elapsed_.inMilliseconds());
        } else {
            return elapsed_;
        }
    }

    /**
     * starts the stopwatch with a blank message
     */
    public void start() {
        start("");
    }

    public void start(String msg) {
        if (this.isStarted()) {
            logger_.warn(description_ + "start() timer is already started ignoring method call");
        } else {
            reset(false);
            // A null msg suppresses the line; an empty one still logs.
            if (loggingLevel_ != null && msg != null)
                logger_.log(loggingLevel_, description_ + msg + " started at " + new DateTime(start_));
        }
    }

    public boolean isStarted() {
        return start_ != null;
    }

    /**
     * stops the watch if it is started and resets the elapsed time to 0.  does not restart it after
     * resetting
     */
    public TimeDuration reset() {
        return reset(true);
    }

    /** reset(true) is the typical user call*/
    private TimeDuration reset(boolean resetElapsed) {
        TimeDuration d;
        if (isStarted()) {
            d = stop();
        } else {
            d = null;
        }

        if (resetElapsed) elapsed_ = TimeDuration.ZERO;

        // Setting start_ is what marks the watch as started.
        start_ = System.currentTimeMillis();
        return d;
    }

    /**
     * stops the clock, zeros and then restarts it
     */
    public TimeDuration resetStart() {
        TimeDuration d = reset();
        start();
        return d;
    }

    /**
     * stops the timer with an empty string
     */
    public TimeDuration stop() {
        return stop("");
    }

    private long diff() {
        return System.currentTimeMillis() - start_;
    }

    public TimeDuration stop(String msg) {
        if (isStarted()) {
            TimeDuration d = new TimeDuration(diff());
            if (loggingLevel_ != null && msg != null)
                logger_.log(loggingLevel_, description_ + msg + " stopped " + msg + "  " + d);
            TimeDuration total = new TimeDuration(elapsed_.inMilliseconds() + d.inMilliseconds());
            start_ = null;
            // Cleared so the next start and stop pair measures a fresh interval.
            elapsed_ = TimeDuration.ZERO;
            return total;
        } else {
            // Stopping a watch that is not running throws rather than doing nothing.
            throw new RuntimeException("timer is not started");
        }
    }

    public Logger getLogger()
    {
        return logger_;
    }

    public void setLogger(Logger logger) {
        logger_ = logger;
    }

    public Level getLoggingLevel()
    {
        return loggingLevel_;
    }

    public void setLoggingLevel(Level level) {
        loggingLevel_ = level;
    }

}
