package com.sysavio.fabrix.adaptor;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.fabrix.client.FabrixClient;
import com.sysavio.fabrix.client.FabrixException;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * The abstract base class for all FABRIX dispatchers. This class extracts the 
 * IWorkflowMessage from the request IMessage, calls the method 
 * performOperation(), and then returns the IWorkflowMessage from the called 
 * method as a serialized IMessage response.
 * 
 */
public abstract class AbstractMessageDispatcher extends AbstractDispatcher 
{
    /**
     * These parameter names are looked up both in the request message and in the dispatcher
     * configuration, so both sources must use the same keys.
     */
    private static final String API_KEY = "apiKey";
    private static final String USER = "user";
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractMessageDispatcher.class));
    
    public AbstractMessageDispatcher() 
    {
        super();
    }
    
    public AbstractMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) 
    {   
        super(conf, destination);
    }
    
    /**
     * Only RuntimeExceptions from performOperation become a nack. A request that cannot be parsed,
     * or a response that cannot be serialized, fails the whole call with a DispatcherException and
     * no reply message.
     */
    @Override
    public IMessage send(IMessage msg) throws DispatcherException {
        // extract the IWorkflowMessage
        WorkflowMessage workflowMessage = extractWorkflowMessage(msg);
        WorkflowMessage  response;
        try {
            // call the overridden (child class) method for implementing the operation
            // of this dispatcher
            response = performOperation(workflowMessage);
        } catch (RuntimeException e) {
            String errorMessage = "Failed to perform operation, error: " + e.getMessage();
            // The nack is built from the parsed request, so this path still relies on the message
            // having been extracted first.
            response = generateNackMessage(workflowMessage, errorMessage);
            logger.error(errorMessage, e);
        }
        // serialize the response workflow message
        return serializeResponse(response);
    }

    /*
     * Serialize the response IWorkflowMessage to XML and return as an IMessage.
     */
    protected IMessage serializeResponse(WorkflowMessage response) throws DispatcherException {
        try {
            Document responseDocument = Marshaller.newMarshaller().marshal(response);
            String responseValue = XMLDocumentUtility.convertToString(responseDocument);
            HTTPPayload httpPayload = new HTTPPayload(responseValue);
            return new HTTPMessage(httpPayload);
        } catch (Exception e) {
            String errMsg = "Could not serialize the workflow message response to XML, error: " 
                    + e.getMessage();
            throw new DispatcherException(errMsg, e);
        }
    }
    
    /*
     * Extract the IWorkflowMessage from the request IMessage payload
     */
    private WorkflowMessage extractWorkflowMessage(IMessage msg) throws DispatcherException {
        try {
            // The payload content must be a complete workflow message XML document. Any failure
            // while loading or unmarshalling is wrapped together with its cause.
            Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
            return Unmarshaller.unmarshal(doc);
        } catch (Exception e) {
            String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
            throw new DispatcherException(errMsg, e);
        }
    }
    
    /**
     * Define the method for providing the dispatcher-specific logic based on
     * parameter data passed in on the IWorkflowMessage passed as the single
     * input parameter.
     * 
     * @param request the IWorkflowMessage used for passing data into the method
     * @return the IWorkflowMessage to be returned to the caller of 
     * this dispatcher's implementation of IDispatcher.send(IMessage)
     */
    protected abstract WorkflowMessage performOperation(WorkflowMessage request);
    
    /**
     * Generate a nack message using the given worfkow message request
     * 
     * @param request the workflow message request used for extracting properties from the nack message
     * @param errorMessage the error message
     * @return the nack message carrying the error message
     */
    protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
        // Subclasses also write their failures under the error-message key, so callers read one
        // key for every kind of nack.
        WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
        response.putValue("error-message", errorMessage);
        return response;
    }
    
    /**
     * Gets the connection url of the destination device.
     * 
     * @return the connection url
     */
    protected URL getConnectionUrl() {
        // Only an HTTPDevice supplies a URL. Any other destination, or a URL that cannot be
        // parsed, ends in an unchecked exception that send() turns into a nack.
        try {
            String connectionUrl = "";
            if (getDestination() instanceof HTTPDevice) {
                connectionUrl = ((HTTPDevice)getDestination()).getUrl();
            }
            return new URL(connectionUrl);
        } catch (MalformedURLException e) {
            String message = "Error while getting preparing url from connections string: ";
            throw new RuntimeException(message, e);
        }
    }
    
    /**
     * Gets authentication data extracted from the FABRIX request workflow message.
     * 
     * @return authentication data
     */
    private AuthenticationData getAuthenticationDataFromMessage(WorkflowMessage workflowMessage){
        String user = Util.getStringValueTrimmed(workflowMessage, USER);
        String apiKey = Util.getStringValueTrimmed(workflowMessage, API_KEY);
        return new AuthenticationData ( user, apiKey );
    }
    
    /**
     * Gets authentication data from the dispatcher configuration.
     * 
     * @return authentication data
     */
    private AuthenticationData getAuthenticationDataFromConfiguration() {
        // Without a configuration this returns empty data, whose enabled() is false.
        if (getConfiguration() == null) return new AuthenticationData();
        String user = getConfiguration().getParameterValue(USER);
        String apiKey = getConfiguration().getParameterValue(API_KEY);
        return new AuthenticationData ( user, apiKey );
    }
    
    /**
     * Gets fabrix client object initialized with the destination's name and
     * connection URL.
     * 
     * @param workflowMessage
     * @return fabrix client object
     */
    protected FabrixClient getFabrixClient(WorkflowMessage workflowMessage) throws FabrixException {
        // The destination is cast to HTTPDevice, so a non-HTTP destination fails here with an
        // unchecked exception. A new client is created on every call.
        return new FabrixClient(((HTTPDevice) getDestination()).getName(), getConnectionUrl().toExternalForm());
    }
    
    /**
     * Gets authentication data extracted from the Fabrix request workflow message or,
     * if that is incomplete, from the dispatcher configuration.
     * 
     * @param workflowMessage
     * @return authentication data
     */
    protected AuthenticationData getAuthenticationData(WorkflowMessage workflowMessage) {
        // Message credentials are used only when both user and apiKey are non-empty. Otherwise the
        // configured pair is returned as it is, even if it is itself incomplete.
        AuthenticationData result = getAuthenticationDataFromMessage(workflowMessage);
        if (!result.enabled()) {
            result = getAuthenticationDataFromConfiguration();
        }
        return result;
    }
    
    /**
     * Extracts a list of values from the Fabrix request message.
     * @param workflowMessage
     * @param name
     * @return the list, or null if the parameter is not a list
     */
    protected List<?> getListValues(WorkflowMessage workflowMessage, String name) {
        // Returns null both when the parameter is absent and when it holds a single non-list
        // value, so callers cannot tell the two apart.
        Object value = workflowMessage.getParameterValue(name);
        List<?> list = null;
        if(value instanceof List){
            list = (List<?>)value;
        }
        return list;
    }
}
