/* Stand-in for the workflow server's adaptor response. */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.message.IMessage;

public class AdaptorResponseImpl implements IAdaptorResponse {
    private final IMessage message;

    public AdaptorResponseImpl(IMessage message) {
        this.message = message;
    }

    @Override
    public IMessage getMessage() {
        return message;
    }
}
