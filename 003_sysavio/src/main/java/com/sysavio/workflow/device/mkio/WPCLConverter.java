package com.sysavio.workflow.device.mkio;

import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Unmarshaller;

/**
 * Reads the workflow message XML carried as the payload content of an adaptor request.
 */
public class WPCLConverter {

    public WorkflowMessage convert(IMessage message) throws Exception {
        return Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(message.getPayload().getContent()));
    }
}
