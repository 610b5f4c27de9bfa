/*
 * An unchecked exception with an optional message and cause, offering one constructor for each
 * combination, as RuntimeException does.
 */
package net.jalmetor.lang;

public class ImplementMeException extends RuntimeException {

	private static final long serialVersionUID = -5818313142774287392L;

	public ImplementMeException() {
		super();
	}

	public ImplementMeException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ImplementMeException(final String message) {
		super(message);
	}

	public ImplementMeException(final Throwable cause) {
		super(cause);
	}

}
