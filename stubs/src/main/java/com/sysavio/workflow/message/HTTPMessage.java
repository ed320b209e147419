/* Stand-in for the workflow server's message sent over HTTP. */
package com.sysavio.workflow.message;

public class HTTPMessage extends MessageImpl {
    public HTTPMessage(IPayload payload) {
        super(payload);
    }
}
