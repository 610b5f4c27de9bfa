package net.jalmetor.lang;

/* This class is used for code snippets left in that aren't implemented */

public class NotImplementedException
        extends RuntimeException {

    private static final long serialVersionUID = -5818313142774287392L;

    /**
     * Unchecked, so placeholder code can throw it without changing method signatures; constructors
     * mirror those of RuntimeException.
     */
    public NotImplementedException() {
        super();
    }

    public NotImplementedException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotImplementedException(String message) {
        super(message);
    }

    public NotImplementedException(Throwable cause) {
        super(cause);
    }

}
