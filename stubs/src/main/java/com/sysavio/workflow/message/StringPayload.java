/* Stand-in for the workflow server's plain text payload. */
package com.sysavio.workflow.message;

public class StringPayload implements IPayload {
    private final String content;

    public StringPayload(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }
}
