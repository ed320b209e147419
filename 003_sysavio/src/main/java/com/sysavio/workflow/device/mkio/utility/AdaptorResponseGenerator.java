/*
 * Turns workflow messages into adaptor responses. The message is marshalled to an XML DOM
 * document, serialized to a string, and wrapped as a string payload inside a message and then an
 * adaptor response. processException is the error path: it builds a negative acknowledgement from
 * the incoming message, marks it with an error status and text, and hands it to the same transform
 * step.
 */
package com.sysavio.workflow.device.mkio.utility;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.AdaptorResponseImpl;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class AdaptorResponseGenerator {
    public static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AdaptorResponseGenerator.class));
    
    private AdaptorResponseGenerator() {
    }
    
    /**
     * e.getMessage() can be null for exceptions created without a message, and that value is
     * passed to putValue as is.
     */
    public static IAdaptorResponse processException(Exception e, WorkflowMessage message) {
        WorkflowMessage responseMessage = WorkflowMessageFactory.createNackMessage(message);
        responseMessage.putValue("Status", "Error");
        responseMessage.putValue("error-message", e.getMessage());
        return transform(responseMessage);
    }
    
    public static IAdaptorResponse transform(WorkflowMessage responseMessage) {
        Marshaller m = Marshaller.newMarshaller();
        StringWriter sw = new StringWriter();
        try {
            Document responseDoc = m.marshal(responseMessage);
            // A transformer created without a stylesheet copies its input unchanged, so this step
            // only serializes the DOM into the StringWriter. Passing the document element writes
            // the root element and everything under it.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.transform(new DOMSource(responseDoc.getDocumentElement()), new StreamResult(sw));
        } catch (MarshalException | TransformerException | TransformerFactoryConfigurationError e) {
            // On failure the error is logged and thrown, so no empty response goes out.
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }
        // The buffer is read only after a successful transform, because any failure above has
        // already thrown.
        IMessage iMessage = new MessageImpl(new StringPayload(sw.getBuffer().toString()));
        return new AdaptorResponseImpl(iMessage);
    }
}
