/* Stand-in for the workflow server's adaptor error. */
package com.sysavio.workflow.adaptor;

public class AdaptorException extends Exception {
    private static final long serialVersionUID = 1L;

    public AdaptorException(Throwable cause) {
        super(cause);
    }
}
