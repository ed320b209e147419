/* Stand-in for the workflow server's plain message. */
package com.sysavio.workflow.message;

public class MessageImpl implements IMessage {
    private final IPayload payload;

    public MessageImpl(IPayload payload) {
        this.payload = payload;
    }

    @Override
    public IPayload getPayload() {
        return payload;
    }
}
