/* Stand-in for the workflow server's payload of a message that came or goes over HTTP. */
package com.sysavio.workflow.message;

public class HTTPPayload extends StringPayload {
    public HTTPPayload(String content) {
        super(content);
    }
}
