package net.jalmetor.lang;

import net.jalmetor.chrono.DateTime;
import net.jalmetor.logging.Level;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/** StopWatch class that measures in nanosecond resolution */
public class NanosStopWatch {

    /**
     * Total of completed timings in milliseconds; stop() adds to it and only reset() zeros it.
     */
    private TimeDuration elapsed_ = TimeDuration.ZERO;
    /**
     * nanoTime at start, used for measuring; start_ holds wall-clock millis for the log line and
     * acts as the started flag.
     */
    private Long nanos_;
    private Long start_;
    private Level loggingLevel_;
    private Logger logger_ = LoggerHelper.getLogger();
    private String description_;

    public NanosStopWatch() {
        this(null);
    }

    public NanosStopWatch(String description) {
        this(description, true, null, null);
    }

    public NanosStopWatch(String description, Level level) {
        this(description, true, level, null);
    }

    public NanosStopWatch(String description, Level level, Logger logger) {
        this(description, true, level, logger);
    }

    /**
     * @param description  starts with this string
     * @param startNow     if true the timer is started immediately
     * @param loggingLevel if null it defaults to trace
     * @param logger       if null it gets default Logger
     */
    public NanosStopWatch(String description, boolean startNow, Level loggingLevel, Logger logger) {
        // Level and logger are set before start() below, which logs with them.
        if (loggingLevel == null) {
            loggingLevel_ = Level.TRACE;
        } else {
            loggingLevel_ = loggingLevel;
        }

        if (logger == null) {
            logger_ = LoggerHelper.getLogger();
        } else {
            logger_ = logger;
        }

        // Without a description the default Object identity string is used.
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
     * returns aggregate time elapsed since the start.
     * but does not stop the stop watch.
     * in order to accumulate this needs to be
     * stopped periodically
     */
    public TimeDuration elapsed() {
        if (isStarted()) {
            long diff = diff();
            // Nanoseconds are truncated to whole milliseconds before the accumulated total is
            // added.
            return new TimeDuration((diff / 1000000) + elapsed_.inMilliseconds());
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
            // false keeps the accumulated total, so timings sum across stop and start.
            reset(false);
            if (loggingLevel_ != null)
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

    private TimeDuration reset(boolean resetElapsed) {
        TimeDuration d;
        if (isStarted()) {
            d = stop();
        } else {
            d = null;
        }

        if (resetElapsed) elapsed_ = TimeDuration.ZERO;

        // Only start() (resetElapsed false) leaves the watch running.
        start_ = resetElapsed ? null : System.currentTimeMillis();
        nanos_ = System.nanoTime();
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

    /**
     * Only meaningful after a start; before the first start nanos_ is null and unboxing it throws
     * NullPointerException.
     */
    public long diff() {
        return System.nanoTime() - nanos_;
    }

    public TimeDuration stop(String msg) {
        if (isStarted()) {
            long diff = diff();
            TimeDuration d = new TimeDuration(diff / 1000000);
            // Sub-millisecond remainder for the log line: 2,500,300 ns gives 2 ms and 500,300 ns.
            long nanos = diff - (diff / 1000000 * 1000000);

            if (loggingLevel_ != null)
                logger_.log(loggingLevel_, description_ + msg + " stopped " + msg + "  " + d + " " + nanos + "ns");
            elapsed_ = new TimeDuration(elapsed_.inMilliseconds() + d.inMilliseconds());
            start_ = null;
            // Returns the running total of all intervals, not just this one.
            return elapsed_;
        } else {
            throw new RuntimeException("timer is not started");
        }
    }

    public Logger getLogger() {
        return logger_;
    }

    public void setLogger(Logger logger) {
        logger_ = logger;
    }

    public Level getLoggingLevel() {
        return loggingLevel_;
    }

    public void setLoggingLevel(Level level) {
        loggingLevel_ = level;
    }
}
