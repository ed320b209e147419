/* Stand-in for the workflow server's transport message: a payload handed between server and plug-ins. */
package com.sysavio.workflow.message;

public interface IMessage {
    IPayload getPayload();
}
