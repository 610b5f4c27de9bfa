/*
 * Servlet filter that captures the log output of each request in a per-request buffer. When the
 * request fails, or asks for a report, it writes a text report to a file in an error report
 * directory. The report holds the request, session, exception and those logs. init attaches a
 * shared thread local appender to the root log4j logger and schedules a repeating purge. doFilter
 * activates a fresh buffer on that appender for each request and calls generateErrorReport when a
 * report is needed. purgeOldErrorReports deletes old files that match the report name pattern.
 */
package net.jalmetor.servlet;

import com.google.inject.Singleton;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.jalmetor.chrono.DateTime;
import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.lang.SystemX;
import net.jalmetor.lang.ThreadScheduler;
import net.jalmetor.lang.TimeDuration;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.logging.LoggingConfigurator;
import net.jalmetor.logging.log4j.CircularBufferAppender;
import net.jalmetor.logging.log4j.ThreadLocalAppender;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;
import net.jalmetor.newfile.PathIterator;
import net.jalmetor.util.SynchronizedCounter;

@Singleton
public class ErrorReportingFilter extends BeanSetterFilter {

    private static final Logger     logger                             = LoggerHelper.getLogger();

    /**
     * Shared by every instance of the filter; its next value is the last part of each report name,
     * after the date and time.
     */
    private static final SynchronizedCounter counter_                  = new SynchronizedCounter();

    /**
     * Gives the Date part of report names; timeFormatter_ gives the Time part.
     */
    private DateFormat              dateFormatter_                     = new SimpleDateFormat("yyyyMMdd");

    private DateFormat              timeFormatter_                     = new SimpleDateFormat("HHmmss");

    private Directory               errorReportDirectory_;

    private String                  prefix_;

    /**
     * Buffer size given to each per-request CircularBufferAppender created in doFilter.
     */
    private int                     threadLocalAppenderBufferSize_      = 2048;

    /**
     * Name used once, in init, to look up or register the appender on the root logger, so setting
     * it after init has no effect.
     */
    private String                  threadLocalAppenderName_            = "servlet-error-reporting-appender";

    private ThreadLocalAppender     threadLocalAppender_;

    /**
     * A report whose last modification is older than now minus this is deleted by the purge.
     */
    private TimeDuration            purgeFilesOlderThan_                = new TimeDuration("1 month");

    /**
     * Interval of the repeating purge task scheduled in init.
     */
    private TimeDuration            purgeFilesEvery_                    = new TimeDuration("1 day");

    /**
     * When true, a Broken pipe or Connection reset socket error from the chain produces no report
     * and is not rethrown.
     */
    private boolean                 _ignoreSocketErrors                 = true;

    public ErrorReportingFilter() {
    }

    public void init(
            FilterConfig filterConfig) throws ServletException {
        super.init(filterConfig);

        // An existing appender with this name must be a ThreadLocalAppender or the cast fails;
        // when none exists, one is created and added, so doFilter always finds
        // threadLocalAppender_ set after init.
        org.apache.log4j.Logger delegate = logger.getRoot().getDelegate();

        threadLocalAppender_ = (ThreadLocalAppender) delegate
                .getAppender(threadLocalAppenderName_);

        if (threadLocalAppender_ == null) {
            logger.info("adding thread local appender to logging configuration");
            threadLocalAppender_ = new ThreadLocalAppender();
            threadLocalAppender_.setName(threadLocalAppenderName_);
            threadLocalAppender_.activateOptions();
            delegate.addAppender(threadLocalAppender_);
        } else {
            logger.info("using already configured thread local appender (buffer size filter init parm is ignored)");
        }
        
        ThreadScheduler scheduler = DependencyInjector.getInstance(ThreadScheduler.class);
        scheduler.scheduleRepeating("purge-error-reports", purgeFilesEvery_, false, new Runnable() {

            @Override
            public void run() {
                purgeOldErrorReports();
                
            }
            
        });
    }

    public void destroy() {
    }

    public void doFilter(
            ServletRequest request,
            ServletResponse response,
            FilterChain chain) throws java.io.IOException, ServletException {

        // A new buffer per request keeps one request's logs out of another's report; init must
        // have run first so threadLocalAppender_ is not null.
        CircularBufferAppender appender = new CircularBufferAppender();
        
        appender.setBufferSize(threadLocalAppenderBufferSize_);
        
        threadLocalAppender_.activateAppender(appender, true);
        
        Throwable exception = null;
        
        boolean needReport = false;
        
        try {
            chain.doFilter(request, response);
            // Code further down the chain can ask for a report without throwing by setting a
            // request attribute named after this class; any non-null value counts.
            if (request.getAttribute(ErrorReportingFilter.class.getName()) != null) {
                needReport = true;
            }
        } catch (Throwable t) {
            exception = t;
            // An ignored socket error clears exception, so no report is written and nothing is
            // rethrown below; the request ends as if it had succeeded.
            if( _ignoreSocketErrors && isSocketError(exception)) {
                exception = null;
                needReport = false;
            }
            else {
                needReport = true;
            }
            // For a ServletException with a root cause, the report and the rethrow use that cause
            // instead of the wrapper.
            if( exception instanceof ServletException && ((ServletException) exception).getRootCause() != null ) {
                exception = ((ServletException) exception).getRootCause();
            }
        }
        
        String reportId = null;
        if( needReport ) {
            reportId = generateErrorReport( appender, (HttpServletRequest) request, (HttpServletResponse) response, exception );
        }

        // The buffer is closed and deactivated only after generateErrorReport has read it, so the
        // report must come first.
        appender.close();
        
        threadLocalAppender_.deactivateAppender();
        
        // A kept exception is always rethrown wrapped in a RuntimeException whose message names
        // the report file; a report requested only by the attribute is not thrown.
        if( exception != null ) {
            throw new RuntimeException( "error report generated "+" reportId="+reportId,exception );
        }
        
    }

    /**
     * Builds the whole report in memory, then writes it to a new file named from the prefix, date,
     * time and counter. For example, prefix web and counter 7 give
     * web-error-Date<yyyyMMdd>-Time<HHmmss>-7.txt, which the purge pattern relies on. Any failure
     * is caught and logged so the request is unaffected, and the name is returned whether or not
     * the file was written.
     */
    protected String generateErrorReport(
            CircularBufferAppender appender,
            HttpServletRequest request,
            HttpServletResponse response, 
            Throwable exception
            
            ) {
        
        Date date = new Date();
        
        String dateString = dateFormatter_.format(date);
        String timeString = timeFormatter_.format(date);

        int counter = counter_.next();

        String reportName = getPrefix() + "-error-Date" + dateString + "-Time"
                + timeString + "-" + counter + ".txt";

        try {
            logger.error("error in request " + request.getRequestURI()
                    + " logging details to " + reportName);
            Directory errorReportDirectory = getErrorReportDirectory();

            // makeDirectories runs on every report, not only when the directory is first set.
            errorReportDirectory.makeDirectories();

            StringWriter stringWriter = new StringWriter();
            PrintWriter pw = new PrintWriter(stringWriter);

            pw.println("Remote Address: " + request.getRemoteAddr());
            pw.println();

            pw.println("Error report " + reportName);
            pw.println();
            pw.println(request.getRequestURL());

            pw.println();
            pw.println("Request Parameters:");

            Enumeration e = request.getParameterNames();

            // Single-valued parameters print as key=value; repeated ones are indexed, so a=1&a=2
            // prints a[0]=1 and a[1]=2.
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String[] values = request.getParameterValues(key);

                if (values.length == 1) {
                    pw.println(key + "=" + values[0]);
                } else {
                    for (int i = 0; i < values.length; i++) {
                        pw.println(key + "[" + i + "]=" + values[i]);
                    }
                }
            }

            pw.println();
            pw.println("Headers:");

            // Headers are always indexed, even with a single value, for example Host[0]=...
            for (Enumeration headers = request.getHeaderNames(); headers
                    .hasMoreElements();) {

                String name = (String) headers.nextElement();

                int index = 0;
                
                for (Enumeration values = request.getHeaders(name); values
                        .hasMoreElements(); index++) {

                    String value = (String) values.nextElement();

                    pw.println(name + "[" + index + "]=" + value);
                }
            }

            // getSession(false) never creates a session just for the report; a request without one
            // prints No Session.
            HttpSession session = request.getSession(false);


            pw.println();
            if (session == null) {
                pw.println("No Session");
            } else {

                pw.println("Session:   hashCode="
                        + SystemX.identityHexHashCode(session));

                if (session != null) {
                    for (Enumeration a = session.getAttributeNames(); a
                            .hasMoreElements();) {
                        String key = (String) a.nextElement();
                        Object val = session.getAttribute(key);
                        pw.println(key + "=" + val);
                    }
                }
            }
            
            pw.println();
            pw.println("Request Attributes:");

            for (Enumeration a = request.getAttributeNames(); a.hasMoreElements();) {
                String key = (String) a.nextElement();
                Object val = request.getAttribute(key);
                pw.println(key + "=" + val);
            }

            pw.println();
            pw.println("Exception:");
            
            // a report requested through the request attribute has no exception
            if (exception != null) {
                exception.printStackTrace(pw);
            }
            
            pw.println();
            pw.println("Logs:");
            // The text of the per-request buffer created in doFilter closes the report.
            pw.println(appender.asString());

            pw.close();

            String report = stringWriter.toString();

            File reportFile = new File(errorReportDirectory, reportName);

            FileWriter writer = reportFile.createWriter();
            writer.write(report);
            writer.close();
        } catch (Throwable t) {
            // catch everything because we don't won't this to kill a request.
            logger.error("error generating servlet error report", t);
        }
        
        return reportName;

    }
    
    protected LoggingConfigurator getLoggingConfigurator() {
        return DependencyInjector.getInstance(LoggingConfigurator.class);
    }

    /**
     * On first use, defaults to a webapp-errors subdirectory of the logging configurator's log
     * directory, created through the setter.
     */
    protected Directory getErrorReportDirectory() {
        if (errorReportDirectory_ == null) {
            Directory logDirectory = getLoggingConfigurator()
                    .getLogDirectory();
            this.setErrorReportDirectory(new Directory(logDirectory,
                    "webapp-errors"));
        }

        return errorReportDirectory_;
    }

    /**
     * Creates the directory as soon as it is set, not only when a report is written.
     */
    public void setErrorReportDirectory(Directory errorReportDirectory) {
        errorReportDirectory_ = errorReportDirectory;
        errorReportDirectory_.makeDirectories();
    }

    public void setThreadLocalAppenderBufferSize(
            int threadLocalAppenderBufferSize) {
        threadLocalAppenderBufferSize_ = threadLocalAppenderBufferSize;
    }

    public void setThreadLocalAppenderName(String threadLocalAppenderName) {
        threadLocalAppenderName_ = threadLocalAppenderName;
    }

    /**
     * Taken lazily from the LoggingConfigurator unless setPrefix was called first; it starts both
     * report names and the purge pattern.
     */
    public String getPrefix() {
        if (prefix_ == null) {
            prefix_ = getLoggingConfigurator().getPrefix();
        }
        
        return prefix_;
    }

    public void setPrefix(String prefix) {
        prefix_ = prefix;
    }

    /**
     * Runs on the scheduler set up in init. Only files matching the report name pattern built by
     * generateErrorReport are deleted, so other files in the directory stay. A failed delete is
     * logged at debug and the loop goes on.
     */
    void purgeOldErrorReports() {
        
        if( !getErrorReportDirectory().exists()) {
            // not error report directory then nothing to do
            return;
        }
        
        // With the default of one month, a report last modified more than a month ago is deleted.
        DateTime minimumDate = new DateTime().subtract(purgeFilesOlderThan_);
        PathIterator iterator = new PathIterator(getErrorReportDirectory(), getPrefix() + "-error-Date*-Time*-*.txt");
        for (File file : iterator.listFiles()) { 
            if( file.getLastModified().lessThan(minimumDate)) {
                try {
                    file.delete();
                }
                catch( Exception e ) {
                    // maybe someone has the file locked bu just keep trying while ignoring problems.
                    logger.debug("purgeOldErrorReports()", e);
                }
            }
        }
        
    }

    /**
     * Matches SocketException by exact class, on the throwable itself or its direct cause only;
     * subclasses and deeper causes do not match. For example, an IOException whose cause is
     * SocketException("Connection reset") returns true.
     */
    boolean isSocketError(Throwable e) {
        SocketException socketException = null;
        if (e.getClass().equals(SocketException.class)) {
            socketException = (SocketException) e;
        }
        else if( e.getCause() != null ){
            if( e.getCause().getClass().equals(SocketException.class)) {
                socketException = (SocketException) e.getCause();
            }
        }
        
        if( socketException != null) {
            String message = socketException.getMessage();
            if(message.contains("Broken pipe") || message.contains("Connection reset")){
                return true;
            }
        }
        return false;
    }
}
