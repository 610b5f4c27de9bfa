/*
 * A thread group whose uncaught-exception hook logs the throwable at error level; main shows it
 * with a thread in the group that starts a second thread, and both threads throw.
 */
package net.jalmetor.lang;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class ExceptionGroup extends ThreadGroup {

	private static final Logger logger = LoggerHelper.getLogger(ExceptionGroup.class);
	
	public ExceptionGroup(String name) {
		super(name);
	}

	@Override
	public void uncaughtException(final Thread t, final Throwable e) {
		// The thread argument is ignored; only the throwable goes to the log.
		logger.error("uncaught exception ", e);
	}

    public static void main(final String[] args) {
        new Thread(new ExceptionGroup("test group"), "test thread 1") {
            @Override
            public void run() {
                // Created without an explicit group, so it joins the current thread's group, the
                // ExceptionGroup, and its exception reaches the same handler.
                new Thread("test thread 2") {
                    @Override
                    public void run() {
                        throw new RuntimeException("exception 2");
                    }
                }.start();
                throw new RuntimeException("exception 1");
            }
        }.start();
    }

}
