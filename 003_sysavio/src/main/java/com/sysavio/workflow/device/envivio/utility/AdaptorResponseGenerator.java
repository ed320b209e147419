/*
 * Builds adaptor responses by turning a workflow message into XML text wrapped in a string
 * payload. processException builds a negative-acknowledgement reply to the incoming message, sets
 * an error status and the exception text, and hands it to transform. transform marshals the
 * message into a DOM document, serializes the root element to a string and wraps that string in a
 * response. Marshalling or serializer failures come back as IllegalStateException, not as a
 * response.
 */
package com.sysavio.workflow.device.envivio.utility;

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
     * An exception with no detail message passes null as the error-message value.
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
        // If marshalling or transforming fails, the error is logged and thrown, so no empty
        // response goes out.
        try {
            Document responseDoc = m.marshal(responseMessage);
            // newTransformer with no stylesheet is an identity transform, so the DOM is copied
            // unchanged as XML text; a new factory is looked up on each call.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Only the document element is serialized, so the output is that element's subtree
            // written into sw.
            t.transform(new DOMSource(responseDoc.getDocumentElement()), new StreamResult(sw));
        } catch (MarshalException | TransformerException |
                TransformerFactoryConfigurationError e) {
            logger.error(e.getMessage(), e);
            // An unchecked exception means callers need no throws clause; the original error stays
            // attached as the cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
        // This line runs only when serialization succeeded, so sw holds the complete XML text.
        IMessage iMessage = new MessageImpl(new StringPayload(sw.getBuffer().toString()));
        return new AdaptorResponseImpl(iMessage);
    }

}
