/*
 * Unchecked exception for a field value that fails validation, with the usual message and cause
 * constructors.
 */
package net.jalmetor.servlet;

public class FieldValidationException extends RuntimeException {

    private static final long serialVersionUID = -6732106878630463726L;

    public FieldValidationException() {
    }

    public FieldValidationException(
            String message) {
        super(message);
    }

    public FieldValidationException(
            String message,
            Throwable cause) {
        super(message, cause);
    }

    public FieldValidationException(
            Throwable cause) {
        super(cause);
    }
}
