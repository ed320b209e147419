/* Stand-in for the workflow server's message payload: the text a message carries. */
package com.sysavio.workflow.message;

public interface IPayload {
    String getContent();
}
