/* Stand-in for the workflow server's adaptor response. */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.message.IMessage;

public interface IAdaptorResponse {
    IMessage getMessage();
}
