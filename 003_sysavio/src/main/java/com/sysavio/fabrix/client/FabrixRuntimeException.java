/*
 * Unchecked counterpart of FabrixException, for Fabrix failures that callers need not declare. It
 * takes a message, a cause, or both.
 */
package com.sysavio.fabrix.client;

public class FabrixRuntimeException
        extends RuntimeException {

    private static final long serialVersionUID = -7374739088803400834L;

    public FabrixRuntimeException(String message) {
        super(message);
    }

    public FabrixRuntimeException(Throwable cause) {
        super(cause);
    }

    public FabrixRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
