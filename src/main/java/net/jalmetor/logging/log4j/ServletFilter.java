/*
 * Wraps each HTTP request so that every log line written while it runs carries the request URI, by
 * pushing the URI onto the log4j NDC before the chain runs and popping it afterwards. Start and
 * normal completion are logged at debug level. Any throwable from further down the chain is caught
 * and logged. Depending on two init parameters, it is then rethrown, swallowed, or, for I/O
 * failures, logged at debug and swallowed.
 */
package net.jalmetor.logging.log4j;

import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.servlet.AbstractHttpFilter;

import org.apache.log4j.NDC;

@Singleton
public class ServletFilter extends AbstractHttpFilter {
    
    private static final Logger logger = LoggerHelper.getLogger();
    
    /**
     * If false, log and rethrow exception; if true, log and swallow.
     * Default is false;
     */
    boolean _catchExceptions = false;
    
    /**
     * If true, IOException (or root causes) will be logged at DEBUG level in catch block.
     */
    boolean _ioExceptionAsDebug = true;
    
    @Override
    public void init(FilterConfig config) throws ServletException {
        String catchExceptionsParam = config.getInitParameter("catchExceptions");
        if (catchExceptionsParam != null) {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other value,
            // such as "yes", turns the flag off.
            _catchExceptions = Boolean.valueOf(catchExceptionsParam);
        }
        String ioExceptionAsDebugParam = config.getInitParameter("ioExceptionAsDebug");
        if (ioExceptionAsDebugParam != null) {
            _ioExceptionAsDebug = Boolean.valueOf(ioExceptionAsDebugParam);
        }
    }

    @Override
    public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException,
            IOException {

        // The push happens before the try and the pop sits in finally, so the thread's NDC stack
        // stays balanced even when the chain throws.
        NDC.push(request.getRequestURI());

        logger.debug("request started  uri = {}", request.getRequestURI());

        try {
            chain.doFilter(request, response);
            logger.debug("request completed  uri = {}", request.getRequestURI());
        }
        catch (Throwable e) {
            if (_ioExceptionAsDebug) {
                // The test matches both a direct IOException and one wrapped as the root cause
                // reported by ExceptionPropagator.
                if (e instanceof IOException || ExceptionPropagator.getRootCause(e) instanceof IOException) {
                    logger.debug(e);
                    // Returning from the catch ends the request normally, so I/O failures are
                    // swallowed even when _catchExceptions is false; finally still pops the NDC.
                    return;
                }
            }
            logger.error(e);
            // When _catchExceptions is true the error is only logged and the container sees a
            // normal return.
            if (!_catchExceptions) {
                ExceptionPropagator.throwUnchecked(e);
            }
        }
        finally {
            NDC.pop();
        }
    }

}
