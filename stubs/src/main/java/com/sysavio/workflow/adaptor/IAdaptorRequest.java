/* Stand-in for the workflow server's request to an adaptor: a message and the destinations it goes to. */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;

import java.util.List;

public interface IAdaptorRequest {
    IMessage getMessage();

    List<IDestination> getDestinations();
}
