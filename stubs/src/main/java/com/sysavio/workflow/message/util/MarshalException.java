/* Stand-in for the workflow server's error of writing or reading a message's XML. */
package com.sysavio.workflow.message.util;

public class MarshalException extends Exception {
    private static final long serialVersionUID = 1L;

    public MarshalException(String message, Throwable cause) {
        super(message, cause);
    }
}
