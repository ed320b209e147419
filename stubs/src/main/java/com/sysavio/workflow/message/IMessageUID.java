/* Stand-in for the workflow server's message id: which kind of request a message is. */
package com.sysavio.workflow.message;

public interface IMessageUID {
    String getUID();

    String getName();
}
