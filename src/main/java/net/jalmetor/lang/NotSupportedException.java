/*
 * Unchecked exception for calls the code deliberately does not handle; each constructor passes its
 * message and cause unchanged to RuntimeException.
 */
package net.jalmetor.lang;

/* This class is used for code that is deliberately unsupported */
public class NotSupportedException extends RuntimeException {

    private static final long serialVersionUID = -5818313142774287392L;

    public NotSupportedException() {
        super();
    }

    public NotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotSupportedException(String message) {
        super(message);
    }

    public NotSupportedException(Throwable cause) {
        super(cause);
    }

}
