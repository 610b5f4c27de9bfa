/*
 * Lets subclasses put work that throws checked exceptions in runImpl; the final run calls it, logs
 * any exception as a warning with this object, and throws what ExceptionPropagator.wrap returns.
 */
package net.jalmetor.lang;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public abstract class RunnableAdapter implements Runnable {

    private static final Logger logger = LoggerHelper.getLogger();

    abstract public void runImpl()
            throws Exception;

    @Override
    public final void run() {
        try {
            runImpl();
        } catch (Exception e) {
            logger.warn("error running {}", this, e);
            throw ExceptionPropagator.wrap(e);
        }
    }
}
