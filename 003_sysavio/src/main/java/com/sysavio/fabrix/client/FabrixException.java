/*
 * Checked exception thrown by each public FabrixClient call, wrapping the underlying cause so
 * callers can inspect it, for example for the HTTP status.
 */
package com.sysavio.fabrix.client;

public class FabrixException
        extends Exception {

    private static final long serialVersionUID = 4711756328531062038L;

    public FabrixException() {
    }

    public FabrixException(String message, Throwable cause) {
        super(message, cause);
    }

    public FabrixException(String message) {
        super(message);
    }

    public FabrixException(Throwable cause) {
        super(cause);
    }

}
