package net.jalmetor.lang;

public class ProcessX {

    /** if possible return the unix pid; throws if not unix or pid does not work*/
    public static int getUnixPID(final Process process) {
        try {
            // Process.pid() throws where the platform cannot tell it. Every failure leaves through
            // ExceptionPropagator.throwUnchecked.
            return (int) process.pid();
        } catch (Exception ex) {
            throw ExceptionPropagator.throwUnchecked(ex);
        }
    }

}
