/*
 * Helpers that turn throwables into unchecked ones. They find the root of a cause chain, pass
 * runtime exceptions through, rethrow errors, and wrap checked exceptions in RuntimeException,
 * optionally logging first. One helper rethrows a checked exception without declaring it.
 */
package net.jalmetor.lang;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;

import net.jalmetor.logging.Level;
import net.jalmetor.logging.Logger;

public class ExceptionPropagator {

    private static final boolean FLATTEN = false;

    /**
     * Returns the last element of the cause chain; a throwable without a cause is its own root.
     */
    public static Throwable getRootCause(final Throwable t) {
        final List<Throwable> list = new ArrayList<Throwable>();
        loadThrowableChain(t, list);
        return list.get(list.size() - 1);
    }

    private static void loadThrowableChain(final Throwable t, final List<Throwable> list) {
        list.add(t);
        // Stops when the cause is null or points back to the same throwable.
        if (t.getCause() != null && t.getCause() != t) {
            loadThrowableChain(t.getCause(), list);
        }
    }

    /**
     * Runtime exceptions come back unchanged and errors are thrown rather than returned, so only
     * checked exceptions get a new wrapper.
     */
    public static RuntimeException wrap(final Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException)t;
        }
        if (t instanceof Error) {
            throw (Error)t;
        }
        return new RuntimeException(t);
    }

    /**
     * Returns only a ServletException; runtime exceptions and errors are rethrown, and any other
     * checked exception is thrown wrapped in RuntimeException.
     */
    public static ServletException wrapServletException(final Throwable t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException)t;
        }
        if (t instanceof Error) {
            throw (Error)t;
        }
        if (t instanceof ServletException) {
            return (ServletException)t;
        }

        throw new RuntimeException(t);

    }

    public static RuntimeException wrap(String message, final Throwable ex) {
        return wrap(message, ex, null, null);
    }

    /**
     * Logs only when a logger is given and enabled for the level. A null or blank message falls
     * back to wrap(ex); otherwise the message becomes the new exception's text.
     */
    public static RuntimeException wrap(String message, final Throwable ex, final Logger log, final Level level) {
        if (message == null) {
            message = "";
        }

        if (log != null && log.isEnabled(level)) {
            log.log(level, message, ex);
        }
        if (StringX.isBlank(message)) {
            return wrap(ex);
        }

        return new RuntimeException(message, ex);
    }

    private static <T extends Throwable> void throwUncheckedImpl(final Throwable ex) throws T {
        // The cast is erased, so any throwable, checked ones included, leaves without being
        // declared.
        throw (T)ex;
    }

    public static RuntimeException throwUnchecked(final Throwable ex) {
        throwUncheckedImpl(ex);
        // Never reached; the return type lets callers write throw throwUnchecked(ex) so the
        // compiler sees the path end.
        return null;
    }
}
