/*
 * A log4j appender that keeps the latest events in a cyclic buffer and, when the evaluator flags
 * an event, formats the whole buffer into one mail. The mail is handed to a shared single-thread
 * executor, so the logging thread never blocks on SMTP. After a send, a set blackout makes later
 * triggering events only set a flag. A task scheduled for the end of the blackout sends once more
 * if that flag is set, which starts the next blackout; otherwise it ends the blackout. Recipient,
 * sender and subject fall back to system properties, and the SMTP settings fall back to the
 * default SmtpConfig.
 */
package net.jalmetor.logging.log4j;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.lang.ThreadScheduler;
import net.jalmetor.lang.TimeDuration;
import net.jalmetor.net.EmailMessage;
import net.jalmetor.net.SmtpConfig;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.helpers.CyclicBuffer;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.TriggeringEventEvaluator;

/**
 * e-mail appender which builds up all messages in a buffer and dispatches
 * them to the recipient when a triggering event occurs.
 * If a blackout duration is set, triggering events during the blackout are
 * collected and sent together once the blackout ends.
 * Mails are sent asynchronously from a single background thread.
 */
public class SmtpAppender extends AppenderSkeleton {
	private String to_;
	private String from_;
	private String subject_;
	private SmtpConfig smtpConfig_;
    /**
     * Static and single-threaded: all appender instances share one sender, so mails go out one at
     * a time in submission order and logging threads never wait on SMTP. The sender thread ends
     * after a second without mail and starts again with the next one, so it holds neither JVM exit
     * nor the class loader of an undeployed webapp.
     */
    private static ThreadPoolExecutor sendQueue_ = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    static {
        sendQueue_.allowCoreThreadTimeOut(true);
    }

	private boolean locationInfo = false;
	private int bufferSize_ = 1024;
	/**
	 * The buffer holds at most bufferSize_ events and drops the oldest when full; setBufferSize
	 * resizes this same instance.
	 */
	protected CyclicBuffer cyclicBuffer_ = new CyclicBuffer(bufferSize_);
	protected TriggeringEventEvaluator evaluator_;
	private TimeDuration blackoutDuration_;
	/**
	 * volatile because logging threads read these flags while the scheduler's thread writes them.
	 */
	private volatile boolean inBlackout_ = false;
	private volatile boolean errorsOccurredInBlackout_ = false;

	static class DefaultEvaluator implements TriggeringEventEvaluator {
		public boolean isTriggeringEvent(LoggingEvent event) {
			// With the default evaluator, WARN, ERROR and FATAL events trigger a mail.
			return event.getLevel().isGreaterOrEqual(Level.WARN);
		}
	}

	public SmtpAppender() {
		this(new DefaultEvaluator());
	}

	public SmtpAppender(TriggeringEventEvaluator evaluator) {
		this.evaluator_ = evaluator;
	}

	/**
	 * Every option takes effect in its setter, so nothing is left to do here.
	 */
	public void activateOptions() {
		// empty 
	}

	public void append(LoggingEvent event) {

		// Without an evaluator or a layout the event is dropped and the error handler reports why.
		if (!checkEntryConditions()) {
			return;
		}

		// These getters fill the event's cached thread name and NDC on the logging thread, because
		// formatting may happen later on the scheduler's thread.
		event.getThreadName(); 
		event.getNDC();

		if (locationInfo) {
			// Location info is costly to compute, so it is captured only when it is asked for.
			event.getLocationInformation();
		}

		cyclicBuffer_.add(event);
		if (evaluator_.isTriggeringEvent(event)) {
			
			// Outside a blackout the buffer is mailed at once; inside one, the event only stays
			// buffered and marks that a mail is owed.
			if (inBlackout_ == false) {
				sendBuffer();
			} else {
				errorsOccurredInBlackout_ = true;
			}
		}
	}

	/**
	 * Check if the request can be served. 
	 */
	protected boolean checkEntryConditions() {

		if (evaluator_ == null) {
			errorHandler.error("No TriggeringEventEvaluator is set for "
					+ "appender [" + name + "].");
			return false;
		}

		if (this.layout == null) {
			errorHandler.error("No layout set for appender named [" + name
					+ "].");
			return false;
		}

		return true;
	}

	/**
	 * Only sets the flag; mails already queued are still sent.
	 */
	public synchronized void close() {
		this.closed = true;
	}

	InternetAddress getAddress(String addressStr) {
		try {
			return new InternetAddress(addressStr);
		} catch (AddressException e) {
			errorHandler.error("Could not parse address [" + addressStr + "].",
					e, ErrorCode.ADDRESS_PARSE_FAILURE);
			return null;
		}
	}

	InternetAddress[] parseAddress(String addressStr) {
		try {
			// Strict parsing is used, and a comma-separated list yields several addresses; null is
			// returned after the error is reported.
			return InternetAddress.parse(addressStr, true);
		} catch (AddressException e) {
			errorHandler.error("Could not parse address [" + addressStr + "].",
					e, ErrorCode.ADDRESS_PARSE_FAILURE);
			return null;
		}
	}

	public String getTo() {
		if (to_ != null)
			return to_;
		// If no recipient is set this returns the system property, which may also be null.
		return System.getProperty("smtp-appender.to");
	}

	public boolean requiresLayout() {
		return true;
	}

	protected void sendBuffer() {

		// Example with a ten-minute blackout: a WARN at minute 0 sends and starts the blackout,
		// and WARNs at minutes 3 and 7 are only flagged. At minute 10 one mail goes out holding
		// all of them and a new blackout runs to minute 20. If nothing triggers by then,
		// inBlackout_ is cleared.
		if (blackoutDuration_ != null) {
			inBlackout_ = true;

			ThreadScheduler scheduler = DependencyInjector.get().getInstance(ThreadScheduler.class);
			scheduler.schedule("smtp-blackout", blackoutDuration_, new Runnable() {
				public void run() {
					if (errorsOccurredInBlackout_) { 
						// Locks the appender, as AppenderSkeleton.doAppend does, so draining the
						// buffer cannot interleave with append on another thread.
						synchronized (SmtpAppender.this) {
							sendBuffer();
							errorsOccurredInBlackout_ = false; 
						}
					} else {
						inBlackout_ = false;
					}
				}
			});
		}

		try {
			StringBuffer sbuf = new StringBuffer();
			String t = layout.getHeader();
			if (t != null)
				sbuf.append(t);
			// CyclicBuffer.get removes the oldest event, so this loop empties the buffer and each
			// mail holds only events logged since the previous send.
			int len = cyclicBuffer_.length();
			for (int i = 0; i < len; i++) {
				LoggingEvent event = cyclicBuffer_.get();
				sbuf.append(layout.format(event));
				// When the layout does not render throwables, the stack trace lines are added here
				// so the mail still shows them.
				if (layout.ignoresThrowable()) {
					String[] s = event.getThrowableStrRep();
					if (s != null) {
						for (int j = 0; j < s.length; j++) {
							sbuf.append(s[j]).append(Layout.LINE_SEP);
						}
					}
				}
			}
			t = layout.getFooter();
			if (t != null)
				sbuf.append(t);

			// The body is built on the calling thread, but the addresses, subject and SMTP config
			// are read when the task runs. Send failures go to LogLog, log4j's internal log, not
			// back through the loggers.
			sendQueue_.execute(new Runnable() { 
				public void run() {
					try {
						EmailMessage message = new EmailMessage();
						message.setSmtpConfig(getSmtpConfigForMailing());
						message.setFrom(getFrom());
						message.addTo(getTo());
						// The date is appended with no separator, so a subject needs its own
						// trailing space.
						message.setSubject(getSubject() + getDateString());
						message.setBody(sbuf.toString());
						message.send();
					} catch (Exception e) {
						LogLog.error("Error occured while sending e-mail notification.", e);
					}
				} 
			});
			
		} catch (Exception e) {
			LogLog.error("Error occured while sending e-mail notification.", e);
		}
	}

	public String getEvaluatorClass() {
		return evaluator_ == null ? null : evaluator_.getClass().getName();
	}

	public String getFrom() {
		if(from_ != null)
			return from_;
		return System.getProperty("smtp-appender.from");
	}

	public String getSubject() {
		if (subject_ != null)
			return subject_;
		return System.getProperty("smtp-appender.subject");
	}

	public void setFrom(String from) {
		this.from_ = from;
	}

	public void setSubject(String subject) {
		this.subject_ = subject;
	}

	public void setSmtpHost(String smtpHost) {
		getSmtpConfigInstance(true).setServer(smtpHost);
	}

	public void setSmtpConfig(SmtpConfig config) {
		this.smtpConfig_ = config;
	}

	public void setTo(String to) {
		this.to_ = to;
	}

	public void setEvaluatorClass(String value) {
		// If the class cannot be loaded or created, OptionConverter returns the current evaluator,
		// so the old one stays.
		evaluator_ = (TriggeringEventEvaluator) OptionConverter
				.instantiateByClassName(value, TriggeringEventEvaluator.class,
						evaluator_);

	}

	public void setLocationInfo(boolean locationInfo) {
		this.locationInfo = locationInfo;
	}

	public boolean getLocationInfo() {
		return locationInfo;
	}

	public void setSmtpPassword(String password) {
		getSmtpConfigInstance(true).setPassword(password);
	}

	public void setSmtpPort(String port) {
		// Integer.parseInt throws NumberFormatException for a non-numeric port.
		getSmtpConfigInstance(true).setPort(Integer.parseInt(port));
	}

	public void setSmtpPort(int port) {
		getSmtpConfigInstance(true).setPort(port);
	}

	public void setSmtpUser(String user) {
		getSmtpConfigInstance(true).setUser(user);
	}

	public int getBufferSize() {
		return bufferSize_;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize_ = bufferSize;
		// Resizing keeps the newest events that fit into the new size.
		cyclicBuffer_.resize(bufferSize);
	}

	public void setBlackoutDuration(String durationStr) {
		blackoutDuration_ = new TimeDuration(durationStr);
	}

	public static String getDateString() {
		// A new SimpleDateFormat each call because instances are not thread-safe; the pattern
		// gives minute precision with the zone offset.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm Z").format(new Date());
	}

	private SmtpConfig getSmtpConfigForMailing() {
		if (smtpConfig_ == null) 
			return SmtpConfig.getDefaultInstance();
		return smtpConfig_;
	}

	private SmtpConfig getSmtpConfigInstance(boolean forceCreate) {
		// Any SMTP setter creates this appender's own SmtpConfig on its first call, after which
		// getSmtpConfigForMailing no longer uses the default instance.
		if (forceCreate && smtpConfig_ == null) smtpConfig_ = new SmtpConfig();
		return smtpConfig_;
	}
}
