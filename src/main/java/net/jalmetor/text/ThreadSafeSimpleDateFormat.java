/*
 * Formats and parses dates by lending out SimpleDateFormat delegates from a lock-free queue, so a
 * delegate is taken out of the queue for the length of each call. format and parse each check a
 * delegate out, call it, and check it back in inside a finally block. When the queue is empty,
 * checkout builds a new delegate from the stored pattern and time zone, so the pool grows to the
 * peak number of concurrent calls and never shrinks.
 */
package net.jalmetor.text;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A thread-safe SimpleDateFormat: accesses to format and parse are not synchronized but check out a pooled copy of a SimpleDateFormat
 */
public class ThreadSafeSimpleDateFormat extends DateFormat {
	private static final long serialVersionUID = 6995891390539001596L;

	private ConcurrentLinkedQueue<SimpleDateFormat> delegatePool_ = new ConcurrentLinkedQueue<SimpleDateFormat>();

	private String dateFormatString_;

	private TimeZone timeZone_;

	public ThreadSafeSimpleDateFormat(final String dateFormatString) {
		this(dateFormatString, null);
	}

	public ThreadSafeSimpleDateFormat(final String dateFormatString, final TimeZone timeZone) {
		// A null zone falls back to the JVM default as it is at construction time, not at each
		// later call.
		this.timeZone_ = timeZone == null ? TimeZone.getDefault() : timeZone;
		this.dateFormatString_ = dateFormatString;
		// format(Date) routes through the format override below, so a bad pattern fails here and
		// the first delegate is already pooled.
		format(new Date()); // force the lazy init within our constructor
	}

	@Override
	public StringBuffer format(final Date date, final StringBuffer toAppendTo, final FieldPosition fieldPosition) {
		SimpleDateFormat delegate = null;
		try {
			delegate = checkout();
			return delegate.format(date, toAppendTo, fieldPosition);
		} finally {
			checkin(delegate);
		}
	}

	@Override
	public Date parse(final String source, final ParsePosition pos) {
		SimpleDateFormat delegate = null;
		try {
			delegate = checkout();
			return delegate.parse(source, pos);
		} finally {
			checkin(delegate);
		}
	}

	public SimpleDateFormat checkout() {
		SimpleDateFormat delegate = delegatePool_.poll();
		if (delegate == null) {
			delegate = new SimpleDateFormat(dateFormatString_);
			delegate.setTimeZone(timeZone_);
		}
		return delegate;
	}

	public void checkin(final SimpleDateFormat delegate) {
		if (delegate != null) {
			delegatePool_.add(delegate);
		}
	}

	public String getDateFormatString() {
		return dateFormatString_;
	}
}
