/*
 * Runs a Runnable while a temporary log4j file appender on the root logger captures what the
 * running thread logs, and emails that log file with any stack trace when the run fails. execute
 * attaches the appender and runs the task unless setup failed. It then detaches and closes the
 * appender and calls onError if errors_ is set. errors_ is set by a thrown exception or by a WARN
 * or higher event the appender sees. setTransaction must be called before execute, and the error
 * path needs an email template.
 */
package net.jalmetor.util;

import net.jalmetor.lang.StringX;
import net.jalmetor.lang.ThrowableX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.logging.SimpleLoggingConfigurator;
import net.jalmetor.net.EmailMessage;
import net.jalmetor.newfile.File;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class LoggedTransactionTemplate {
	private static final Logger logger = LoggerHelper.getLogger();

	/**
	 * Set by a setup failure, by the task throwing, or by the appender on a WARN-level or worse
	 * event from the task's thread; isErrors reports it after execute.
	 */
	private boolean errors_ = false;

	private File uniqueLogFile_;

	private Runnable transaction_;

	private EmailMessage emailMessageTemplate_;

	private Throwable exception_;
	
	private Layout layout_ = new SimpleLoggingConfigurator(null).getDefaultLayout();

	public void onError() {
		// Builds the email from the result of clone() on the template, so setEmailMessageTemplate
		// must have been called before any error.
		EmailMessage emailMessage = emailMessageTemplate_.clone();
		if (StringX.isBlank(emailMessage.getSubject()))
			emailMessage.setSubject("error processing transaction");

		if (getUniqueLogFile() != null)
			emailMessage.addAttachment(getUniqueLogFile());

		if (exception_ != null)
			emailMessage.setBody(emailMessage.getBody() + "\n\n\n" + ThrowableX.getStackTrace(exception_));
		emailMessage.send();
	}

	public void execute() {
		Appender appender = null;
		try {
			try {
				// If setup fails, appender may still be null; the failure is recorded and the task
				// is skipped.
				appender = createAppender();
				((org.apache.log4j.Logger) logger.getRoot().getDelegate()).addAppender(appender);
			} catch (Throwable e) {
				errors_ = true;
				exception_ = e;
				logger.error("error setting up to call runImpl()", e);
			}

			try {
				if (!errors_)
					transaction_.run();
			} catch (Throwable e) {
				errors_ = true;
				exception_ = e;
				logger.error("throwable in runImpl()", e);
			}
		} finally {
			((org.apache.log4j.Logger) logger.getRoot().getDelegate()).removeAppender(appender);
			// Closing releases the log file before onError attaches it; close failures are
			// ignored.
			try {
				if (appender != null)
					appender.close();
			} catch (Exception ignore) {}
		}

		// onError runs after the appender is removed, so anything logged while sending the email
		// stays out of the attached file.
		if (errors_)
			onError();
	}

	protected Appender createAppender() {
		final Thread transactionThread = Thread.currentThread();
		FileAppender appender = new FileAppender() {
			// only log events from the transaction's thread; warnings and worse mark the transaction as failed
			public synchronized void doAppend(LoggingEvent loggingEvent) {
				// Events from other threads are dropped, so work elsewhere neither appears in this
				// log nor marks the transaction failed.
				if (Thread.currentThread() == transactionThread) {
					if (loggingEvent.getLevel().toInt() >= Level.WARN_INT)
						LoggedTransactionTemplate.this.errors_ = true;
					super.doAppend(loggingEvent);
				}
			}
		};
		appender.setFile(getUniqueLogFile().getCanonicalPath());
		// append=false truncates existing content, so the file holds only this run's log.
		appender.setAppend(false);
		// The thread id gives each running thread's appender its own name.
		appender.setName("LoggedTransactionTemplate-appender-" + transactionThread.getId());
		appender.setLayout(layout_);
		// activateOptions opens the file using the options set above, so it must come after them.
		appender.activateOptions();
		return appender;
	}

	/**
	 * Layout to use for the transaction's log file
	 */
	public void setLayout(final Layout layout) {
		layout_ = layout;
	}

	public boolean isErrors() {
		return errors_;
	}

	public void setUniqueLogFile(final File uniqueLogFile) {
		uniqueLogFile_ = uniqueLogFile;
	}

	public File getUniqueLogFile() {
		if (uniqueLogFile_ == null)
			try {
				// The first call creates and caches a temporary file, so the appender and the
				// email attachment use the same file.
				uniqueLogFile_ = new File(java.io.File.createTempFile("LoggedTransactionTemplate", ".log"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		return uniqueLogFile_;
	}

	public void setTransaction(final Runnable transaction) {
		transaction_ = transaction;
	}

	public void setEmailMessageTemplate(EmailMessage emailMessageTemplate) {
		emailMessageTemplate_ = emailMessageTemplate;
	}
}
