/* Stand-in for the workflow server's error of a workflow action. */
package com.sysavio.workflow.exe;

public class ActionException extends Exception {
    private static final long serialVersionUID = 1L;

    public ActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
