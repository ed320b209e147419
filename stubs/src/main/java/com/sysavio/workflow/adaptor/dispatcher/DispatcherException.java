/* Stand-in for the workflow server's dispatcher error. */
package com.sysavio.workflow.adaptor.dispatcher;

public class DispatcherException extends Exception {
    private static final long serialVersionUID = 1L;

    public DispatcherException(String message, Throwable cause) {
        super(message, cause);
    }
}
