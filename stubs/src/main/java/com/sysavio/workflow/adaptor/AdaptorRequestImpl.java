/* Stand-in for the workflow server's adaptor request. */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;

import java.util.List;

public class AdaptorRequestImpl implements IAdaptorRequest {
    private final IMessage message;
    private final List<IDestination> destinations;

    public AdaptorRequestImpl(IMessage message, List<IDestination> destinations) {
        this.message = message;
        this.destinations = destinations;
    }

    @Override
    public IMessage getMessage() {
        return message;
    }

    @Override
    public List<IDestination> getDestinations() {
        return destinations;
    }
}
