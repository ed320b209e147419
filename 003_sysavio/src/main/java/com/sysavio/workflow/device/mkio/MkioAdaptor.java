/*
 * Bridges workflow messages to a remote encoding service. transmit converts the request's message
 * with WPCLConverter, builds a MkioHttpClient from the first destination's name and connection
 * string, stores it in the mkioClient field, and dispatches on the message UID to one private
 * handler. Each handler checks its required payload keys, calls the client, and returns an Ack or
 * Nack WorkflowMessage wrapped by AdaptorResponseGenerator; an exception inside a handler's try
 * block becomes an error response through processException instead of propagating. Job handlers
 * share the createAckMessage and createNackMessage helpers, which read state and progress from the
 * job's first output. The handlers rely on transmit having assigned mkioClient first.
 */
package com.sysavio.workflow.device.mkio;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.device.mkio.client.MkioHttpClient;
import com.sysavio.workflow.device.mkio.entity.GetJobResponse;
import com.sysavio.workflow.device.mkio.entity.GetJobResponseProperties;
import com.sysavio.workflow.device.mkio.entity.PutJobResponsePropertiesOutput;
import com.sysavio.workflow.device.mkio.entity.PutJobResponsePropertiesOutputError;
import com.sysavio.workflow.device.mkio.utility.AdaptorResponseGenerator;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.util.DeviceTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Adapter to connect the mkio Cloud Encoding System with Workflow Process (Mediaflow)
 * 
 */
public class MkioAdaptor implements IAdaptor {

    /** Logger */
    private static final Logger logger = new TitleWoContextLogger( Logger.getLogger(MkioAdaptor.class) );

    /**
     * Message UIDs that transmit dispatches on; only three of them are listed in messages for
     * canDeliver.
     */
    public static final String MSG_ID_LAUNCH_JOB = "01oa01";
    public static final String MSG_ID_GET_JOB_STATUS = "01oa02";
    public static final String MSG_ID_WAIT_FOR_JOB_COMPLETION = "01oa03";
    public static final String MSG_ID_CREATE_STREAMING_LOCATOR = "01oa04";
    public static final String MSG_ID_DELETE_ASSET = "01oa05";
    public static final String MSG_ID_CANCEL_JOB = "01oa06";
    public static final String MSG_ID_DELETE_JOB = "01oa07";
    public static final String MSG_ID_DELETE_STREAMING_LOCATOR = "01oa08";
    public static final String MSG_ID_CREATE_ASSET = "01oa09";
    /**
     * Payload key holding the polling interval in seconds for waitForJobCompletion; a blank value
     * falls back to DEFAULT_POLLING_INTERVAL.
     */
    public static final String DELAY = "delay";

    public static final long DEFAULT_POLLING_INTERVAL = 60l;  /*default polling interval - in seconds*/

    /**
     * Replaced on every transmit call by a client for that request's first destination, so each
     * handler talks to the destination of the request being processed.
     */
    private MkioHttpClient mkioClient;

    // Message IDs accepted by canDeliver()
    private static final List<String> messages = Arrays.asList(new String [] {MSG_ID_LAUNCH_JOB,
                                                                              MSG_ID_GET_JOB_STATUS,
                                                                              MSG_ID_CREATE_STREAMING_LOCATOR });

    /**
     * init the adapter.
     *
     * @see com.sysavio.workflow.adaptor.IAdaptor#init(com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration)
     */
    @Override
    public void init(IAdaptorConfiguration conf) {

        // No configuration is read here; the client is built per request in transmit instead.
        logger.info("Initialized");
    }

    /**
     * Returns true if the request's message ID is one this adaptor accepts.
     *
     * @see com.sysavio.workflow.adaptor.IAdaptor#canDeliver(com.sysavio.workflow.adaptor.IAdaptorRequest)
     */
    @Override
    public boolean canDeliver(IAdaptorRequest request) {

        try {
            // The raw message is converted only to read its UID; any conversion failure makes the
            // request undeliverable rather than throwing.
            WPCLConverter converter = new WPCLConverter();
            WorkflowMessage wfsMessage = converter.convert(request.getMessage());

            // Only the launch, status and create-locator UIDs pass; 01oa03, for example, returns
            // false here, while transmit still has a branch for it.
            if (!messages.contains(wfsMessage.getMessageUID().getUID())) {
                return false;
            }
            return true;

        } catch (Exception ex) {

            // Logs at warn level with the raw payload content so that the rejected message can be
            // identified.
            logger.warn("Unable to handle message " + request.getMessage().getPayload().getContent(), ex);

            return false;
        }
    }

    /**
     * Sends the message to the destination.
     *
     * @param iar The adaptor request containing the message to transmit.
     * @return an instance of IAdaptorResponse containing the response.
     * @see com.sysavio.workflow.adaptor.IAdaptor#transmit(com.sysavio.workflow.adaptor.IAdaptorRequest)
     */
    @Override
    public IAdaptorResponse transmit(IAdaptorRequest iar) throws AdaptorException {

        // Stays null when the UID matches no branch, and then transmit returns null. A handler
        // that throws makes transmit raise AdaptorException.
        IAdaptorResponse response = null;
        WorkflowMessage message = null;

        try {

            // Conversion errors are wrapped as AdaptorException before any client is created.
            message = new WPCLConverter().convert(iar.getMessage());

        } catch (Exception e) {

            throw new AdaptorException(e);
        }
        IMessageUID messageUID = message.getMessageUID();

        // Only the first destination is used; an empty list makes get(0) throw
        // IndexOutOfBoundsException, which is not caught in this method.
        IDestination destination = iar.getDestinations().get(0);

        String resourceName = destination.getName();
        String connectionString = DeviceTypeUtil.getConnectionString(destination);

        // A new client for each call, kept in the field so that every handler below uses this
        // destination.
        mkioClient = new MkioHttpClient(resourceName, connectionString);

        // Log the incoming message.
        logger.debug("Processing message[" + messageUID.getUID() + "] - " + messageUID.getName() +
                " and " + payloadToString(message.getPayload()));

        try {
            // Each branch compares exact strings, so a UID that differs in case or whitespace
            // matches no branch.
            if (messageUID.getUID().equals(MkioAdaptor.MSG_ID_LAUNCH_JOB)) {             //01oa01
                response = launchJob(message);
            }
            else if (messageUID.getUID().equals(MkioAdaptor.MSG_ID_GET_JOB_STATUS)) {   //01oa02
                response = getJobStatus(message);
            }
            else if (messageUID.getUID().equals(MkioAdaptor.MSG_ID_WAIT_FOR_JOB_COMPLETION)) {   //01oa03
                response = waitForJobCompletion(message);
            }
            else if (messageUID.getUID().equals(MkioAdaptor.MSG_ID_CREATE_STREAMING_LOCATOR)) {   //01oa04
                response = createStreamingLocator(message);
            }
            else if (messageUID.getUID().equals(MkioAdaptor.MSG_ID_DELETE_ASSET)) {        //01oa05
                response = deleteAsset(message);
            }
            else if (messageUID.getUID().equals(MkioAdaptor.MSG_ID_CANCEL_JOB)) {          //01oa06
                response = cancelJob(message);
            }
            else if (messageUID.getUID().equals(MkioAdaptor.MSG_ID_DELETE_JOB)) {          //01oa07
                response = deleteJob(message);
            }
            else if (messageUID.getUID().equals(MkioAdaptor.MSG_ID_DELETE_STREAMING_LOCATOR)) {  //01oa08
                response = deleteStreamingLocator(message);
            }
            else if (messageUID.getUID().equals(MkioAdaptor.MSG_ID_CREATE_ASSET)) {       //01oa09
                response = createAsset(message);
            }
        } catch (Exception e) {

            // Only failures outside a handler's own try block reach this point, such as code after
            // the polling loop in waitForJobCompletion.
            logger.error(e.getMessage(), e);
            throw new AdaptorException(e);
        }

        return response;
    }

    /**
     * Destroy all of the resources used by this Adaptor.
     *
     * @see com.sysavio.workflow.adaptor.IAdaptor#destroy()
     */
    @Override
    public void destroy() {

    }

    /**
     * Creates or updates the asset first and then submits a job. An empty asset id or job name
     * produces a Nack with error-message; on success the Ack's JobId is the name returned by
     * createJob, not the locally generated one.
     */
    private IAdaptorResponse launchJob(WorkflowMessage message) {

        try {
            WorkflowPayload payload = message.getPayload();
            String[] requiredAttr = {"ProjectName", "AssetName", "ContainerName", "StorageAccountName", "presetId", "inputFilename"};
            // Any exception it raises is caught below and turned into an error response by
            // processException.
            Util.validateRequired(message, requiredAttr);

            String projectName = payload.getValue("ProjectName");
            String assetName = payload.getValue("AssetName");
            String containerName = payload.getValue("ContainerName");
            String storageAccountName = payload.getValue("StorageAccountName");
            String transformName = payload.getValue("presetId");
            // A random UUID with its hyphens removed: 36 characters minus 4 hyphens leaves a
            // 32-character hex name.
            String jobName = UUID.randomUUID().toString().replace("-", "");

            String inputFile = payload.getValue("inputFilename");

            // Called without a sub-path, unlike createAsset.
            String assetId = this.mkioClient.createOrUpdateAsset(projectName, assetName, storageAccountName, containerName);

            if (StringUtils.isEmpty(assetId)) {

                WorkflowMessage responseMessage = WorkflowMessageFactory.createNackMessage(message);
                responseMessage.putValue("error-message", "Asset ID received from Mkio system is 'null'");
                return AdaptorResponseGenerator.transform(responseMessage);
            }
            // Runs only after the asset step succeeded, so the asset named here has been created
            // or updated before the job that refers to it.
            String createdJobName = this.mkioClient.createJob(projectName, transformName, jobName, assetName, inputFile);
            if (StringUtils.isEmpty(createdJobName)) {

                WorkflowMessage responseMessage = WorkflowMessageFactory.createNackMessage(message);
                responseMessage.putValue("error-message", "Job name received from Mkio system is 'null'");
                return AdaptorResponseGenerator.transform(responseMessage);
            }
            WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
            responseMessage.putValue("JobId", createdJobName);

            return AdaptorResponseGenerator.transform(responseMessage);
        }
        catch (Exception e) {

            logger.error(e.getMessage(), e);
            return AdaptorResponseGenerator.processException(e, message);
        }
    }

    /**
     * Uses the same asset call as launchJob but also passes an optional SubPathName, which
     * getNullIfEmpty turns into null when blank; on success it Acks with no extra values.
     */
    private IAdaptorResponse createAsset(WorkflowMessage message) {

        try {
            WorkflowPayload payload = message.getPayload();
            String[] requiredAttr = {"ProjectName", "AssetName", "ContainerName", "StorageAccountName"};
            Util.validateRequired(message, requiredAttr);

            String projectName = payload.getValue("ProjectName");
            String assetName = payload.getValue("AssetName");
            String containerName = payload.getValue("ContainerName");
            String storageAccountName = payload.getValue("StorageAccountName");
            String subPathName = getNullIfEmpty(payload.getValue("SubPathName"));

            String assetId = this.mkioClient.createOrUpdateAsset(projectName, assetName, storageAccountName, containerName, subPathName);

            if (StringUtils.isEmpty(assetId)) {

                WorkflowMessage responseMessage = WorkflowMessageFactory.createNackMessage(message);
                responseMessage.putValue("error-message", "Asset ID received from Mkio system is 'null'");
                return AdaptorResponseGenerator.transform(responseMessage);
            }
            else {

                WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
                return AdaptorResponseGenerator.transform(responseMessage);
            }
        }
        catch (Exception e) {

            logger.error(e.getMessage(), e);
            return AdaptorResponseGenerator.processException(e, message);
        }
    }

    /**
     * Acks whenever the client's deleteAsset returns without throwing; a non-empty result string
     * is attached as Result, and an empty or null one is left out.
     */
    private IAdaptorResponse deleteAsset(WorkflowMessage message) {

        try {
            WorkflowPayload payload = message.getPayload();
            String[] requiredAttr = {"ProjectName", "AssetName"};
            Util.validateRequired(message, requiredAttr);

            String projectName = payload.getValue("ProjectName");
            String assetName = payload.getValue("AssetName");

            String result = this.mkioClient.deleteAsset(projectName, assetName);
            if (StringUtils.isEmpty(result)) {
                WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
                return AdaptorResponseGenerator.transform(responseMessage);
            } else {
                WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
                responseMessage.putValue("Result", result);

                return AdaptorResponseGenerator.transform(responseMessage);
            }

        }
        catch (Exception e) {

            logger.error(e.getMessage(), e);
            return AdaptorResponseGenerator.processException(e, message);
        }
    }

    /**
     * The client call's return is ignored, so only an exception produces a non-Ack response.
     */
    private IAdaptorResponse cancelJob(WorkflowMessage message) {

        try {
            WorkflowPayload payload = message.getPayload();
            String[] requiredAttr = {"ProjectName", "presetId", "JobId"};
            Util.validateRequired(message, requiredAttr);

            String projectName = payload.getValue("ProjectName");
            String transformName = payload.getValue("presetId");
            String jobName = payload.getValue("JobId");

            this.mkioClient.cancelJob(projectName, transformName, jobName);
            WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
            return AdaptorResponseGenerator.transform(responseMessage);

        }
        catch (Exception e) {

            logger.error(e.getMessage(), e);
            return AdaptorResponseGenerator.processException(e, message);
        }
    }

    /**
     * Same shape as cancelJob: an Ack means only that the client call did not throw.
     */
    private IAdaptorResponse deleteJob(WorkflowMessage message) {

        try {
            WorkflowPayload payload = message.getPayload();
            String[] requiredAttr = {"ProjectName", "presetId", "JobId"};
            Util.validateRequired(message, requiredAttr);

            String projectName = payload.getValue("ProjectName");
            String transformName = payload.getValue("presetId");
            String jobName = payload.getValue("JobId");

            this.mkioClient.deleteJob(projectName, transformName, jobName);
            WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
            return AdaptorResponseGenerator.transform(responseMessage);

        }
        catch (Exception e) {

            logger.error(e.getMessage(), e);
            return AdaptorResponseGenerator.processException(e, message);
        }
    }

    /**
     * A single poll: a null job becomes an error response through a constructed
     * NullPointerException, a bad state becomes a Nack, and anything else, including a running
     * job, becomes an Ack that carries progress.
     */
    private IAdaptorResponse getJobStatus(WorkflowMessage message) {

        try {

            WorkflowPayload payload = message.getPayload();
            String[] requiredAttr = {"ProjectName", "presetId", "JobId"};
            Util.validateRequired(message, requiredAttr);

            String projectName = payload.getValue("ProjectName");
            String transformName = payload.getValue("presetId");
            String jobName = payload.getValue("JobId");

            GetJobResponse job = this.mkioClient.getJob(projectName, transformName, jobName);

            if (job == null) {
                logger.error("Mkio job is null");
                return AdaptorResponseGenerator.processException(new NullPointerException("MkioHttpClient.getJob() returns null"), message);
            }
            else if (job.isBadState()) {
                return AdaptorResponseGenerator.transform(createNackMessage(message, job));
            }
            else {

                return AdaptorResponseGenerator.transform(createAckMessage(message, job));
            }
        }
        catch (Exception e) {

            logger.error(e.getMessage(), e);
            return AdaptorResponseGenerator.processException(e, message);
        }
    }

    /**
     * Blocks the calling thread until the job stops running. After each poll that finds it
     * running, it sends an Ack with progress to the workflow and then sleeps pollingInterval
     * seconds; for example, delay=30 polls every 30 seconds and a blank delay polls every 60.
     */
    private IAdaptorResponse waitForJobCompletion(WorkflowMessage message) {

        // Parsed before the try block. A non-numeric delay therefore escapes to transmit's
        // handler, which logs it and raises AdaptorException.
        Long pollingInterval = StringUtils.isNotBlank(message.getPayload().getValue(DELAY)) ? Long.parseLong(message.getPayload().getValue(DELAY)) : DEFAULT_POLLING_INTERVAL ;

        GetJobResponse job = null;
        String jobName = null;

        try {

            WorkflowPayload payload = message.getPayload();
            String[] requiredAttr = {"ProjectName", "presetId", "JobId"};
            Util.validateRequired(message, requiredAttr);

            String projectName = payload.getValue("ProjectName");
            String transformName = payload.getValue("presetId");
            jobName = payload.getValue("JobId");


            job = this.mkioClient.getJob(projectName, transformName, jobName);

            // Progress is sent before the sleep, so the workflow sees the percentage from the poll
            // just made.
            while (job.isRunning()) {

                WorkflowMessage percentageUpdateMsg = createAckMessage(message, job);
                sendMessageToWorkflow(percentageUpdateMsg);

                TimeUnit.SECONDS.sleep(pollingInterval);

                job = this.mkioClient.getJob(projectName, transformName, jobName);
            }
        } catch (InterruptedException ie) {
            // Restores the interrupt flag and stops polling; the code below then answers from the
            // last fetched job state.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return AdaptorResponseGenerator.processException(e, message);
        }

        // Need to determine if the job was canceled
        WorkflowMessage responseMessage;
        // Cancelled jobs are Acked like successful ones; any other state that ends the loop gets a
        // Nack with the job's error details.
        if (job.isSuccess() || job.isCanceled()) {
            logger.info("Transcode Status = " + job.getProperties().getState() + ", Sending an Ack for job " + jobName);
            responseMessage = createAckMessage(message, job);
        } else {
            logger.error("Transcode Status = " + job.getProperties().getState() + ", Sending a Nack for job " + jobName);
            responseMessage = createNackMessage(message, job);
        }
        return AdaptorResponseGenerator.transform(responseMessage);
    }

    /**
     * Checks by name first: if a locator named LocatorName already exists, nothing is created and
     * the call Acks with Result true. Optional ContentId, filters and DefaultManifestFilename are
     * passed as null when blank; filters are split on commas, so 'a, b' becomes [a, b].
     */
    private IAdaptorResponse createStreamingLocator(WorkflowMessage message) {

        try {
            WorkflowPayload payload = message.getPayload();
            String[] requiredAttr = {"ProjectName", "LocatorName", "AssetName", "StreamingPolicyName", "StreamingLocatorId"};
            Util.validateRequired(message, requiredAttr);

            String projectName = payload.getValue("ProjectName");
            String locatorName = payload.getValue("LocatorName");
            String assetName = payload.getValue("AssetName");
            String streamingPolicyName = payload.getValue("StreamingPolicyName");
            String streamingLocatorId = payload.getValue("StreamingLocatorId");
            String contentId = getNullIfEmpty(payload.getValue("ContentId"));
            ArrayList<String> filters = splitCommaSeparatedString(getNullIfEmpty(payload.getValue("StreamingLocatorFilters")));
            String defaultManifestFilename = getNullIfEmpty(payload.getValue("DefaultManifestFilename"));

            if(!this.mkioClient.isStreamingLocatorExists(projectName, locatorName)) {
                String id = this.mkioClient.createStreamingLocator(projectName, locatorName, assetName, streamingPolicyName, streamingLocatorId, contentId, filters, defaultManifestFilename);

                if (StringUtils.isEmpty(id)) {
                    WorkflowMessage responseMessage = WorkflowMessageFactory.createNackMessage(message);
                    responseMessage.putValue("error-message", "StreamingLocator resource ID received from Mkio system is 'null'");
                    // Result is false only on this Nack path and true on the Ack path, so the
                    // workflow can branch on it.
                    responseMessage.putValue("Result", false);
                    return AdaptorResponseGenerator.transform(responseMessage);
                }
            }

            WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
            responseMessage.putValue("Result", true);

            return AdaptorResponseGenerator.transform(responseMessage);
        }
        catch (Exception e) {

            logger.error(e.getMessage(), e);
            return AdaptorResponseGenerator.processException(e, message);
        }
    }

    /**
     * Acks whenever the client call does not throw; no existence check is made first.
     */
    private IAdaptorResponse deleteStreamingLocator(WorkflowMessage message) {

        try {

            WorkflowPayload payload = message.getPayload();
            String[] requiredAttr = {"ProjectName", "LocatorName"};
            Util.validateRequired(message, requiredAttr);

            String projectName = payload.getValue("ProjectName");
            String locatorName = payload.getValue("LocatorName");

            this.mkioClient.deleteStreamingLocator(projectName, locatorName);

            WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
            return AdaptorResponseGenerator.transform(responseMessage);
        }
        catch (Exception e) {

            logger.error(e.getMessage(), e);
            return AdaptorResponseGenerator.processException(e, message);
        }
    }

    /**
     * Sends a message back up through Workflow for delivery to whoever made the request.
     *
     * @param msg The message to deliver
     */
    private void sendMessageToWorkflow(WorkflowMessage msg) {

        // The executor is looked up from the default ServiceRegistry on every call; a null lookup
        // result would throw a NullPointerException at execute.
        ICommandExecutor executor =
                (ICommandExecutor) ServiceRegistry.getDefault().lookup(ICommandExecutor.class);
        executor.execute(msg);
    }

    // create an ACK message for WorkflowMessage to indicate job status.
    private  WorkflowMessage createAckMessage(WorkflowMessage workflowMessage, GetJobResponse job) {

        // Progress is read only from the first output; with no properties or no outputs,
        // percentage stays 0 and state stays empty.
        WorkflowMessage result = WorkflowMessageFactory.createAckMessage(workflowMessage);

        String state = "";
        int percentage = 0; // by default we will be 0%

        GetJobResponseProperties props =  job.getProperties();

        if (props != null) {

            ArrayList<PutJobResponsePropertiesOutput> outputs  =   props.getOutputs();

            if (outputs != null && !outputs.isEmpty()) {

                percentage = outputs.get(0).getProgress();
            }
            state = props.getState();
        }

        // Below 100 a task-update command carries the percent, so progress 45 gives percent=45; at
        // 100 no command is attached.
        if (percentage < 100) {

            WPCLCommand command = new WPCLCommand("task-update");
            command.addParameter("percent", String.valueOf(percentage));
            result.setCommand(command);
        }
        result.putValue("Status", state);
        result.putValue("Completion", new Integer(percentage));
        result.putValue("JobId", job.getName());

        return result;
    }

    /**
     * This method is called where a job fails to complete successfully.
     * The following creates a Nack message response for the workflow
     * @param message
     * @param job - the job that was done
     * @return the response message
     */
    private WorkflowMessage createNackMessage(WorkflowMessage message, GetJobResponse job) {
        // Error text comes from the first output's error, formatted as message (code=...,
        // category=...); when that is absent or blank, a message built from the job state is used.
        // Unlike the Ack helper, this adds no JobId and no task-update command.
        WorkflowMessage responseMessage = WorkflowMessageFactory.createNackMessage(message);
        String errorMessage = null;
        String state = "";
        int percentage = 0;

        GetJobResponseProperties props =  job.getProperties();

        if (props != null) {

            ArrayList<PutJobResponsePropertiesOutput> outputs  =   props.getOutputs();

            if (outputs != null && !outputs.isEmpty()) {

                PutJobResponsePropertiesOutput output = outputs.get(0);


                PutJobResponsePropertiesOutputError err = output.getError();
                if (err!= null) {
                    errorMessage = err.getMessage() + " (code=" + err.getCode() + ", category=" + err.getCategory() + ")";
                }

                percentage = output.getProgress();
            }
            state = props.getState();
        }


        if (StringUtils.isBlank(errorMessage)) {
            errorMessage = "Mkio Job failed with state:" + state;
        }
        responseMessage.putValue("error-message", errorMessage);
        responseMessage.putValue("Status", state);
        responseMessage.putValue("Completion", new Integer(percentage));

        return responseMessage;
    }

    /**
     * Builds a log string: parameters a=1 and b=2 give 'Payload [ a=1,b=2,' and then the trailing
     * comma is replaced, giving 'Payload [ a=1,b=2 ]'. A null payload or a payload with no
     * parameters gives an empty string.
     */
    private static String payloadToString(WorkflowPayload payload) {
        StringBuilder buf = new StringBuilder();

        if (payload != null) {
            Collection<String> names = payload.getParameterNames();

            if (!names.isEmpty()) {
                buf.append("Payload [ ");
                for (String name : names) {
                    buf.append( name).append("=").append(payload.getParameterValue(name)).append(",");

                }
                buf.replace(buf.length()-1, buf.length(), " ]");
            }
        }
        return buf.toString();
    }
    /**
    * Return comma-separated string in the array list format.
    * Example result = [s1, s2]
    */
    private static ArrayList<String> splitCommaSeparatedString (String commaSeparatedString) {

        if (commaSeparatedString != null) {
            // Trims the value, then splits on commas with any surrounding whitespace, so ' x , y '
            // gives [x, y]; a value made only of commas, such as ',,', splits to an empty array
            // and null is returned.
            List<String> items = Arrays.asList(commaSeparatedString.trim().split("\\s*,\\s*"));

            if (!items.isEmpty()) {
                // Copied because Arrays.asList returns a fixed-size List, while this method's
                // return type is ArrayList.
                return new ArrayList<String>(items);
            }
        }
        return null;
    }

    /*
     * Treat an empty string as null.
     */

    private static String getNullIfEmpty(String value) {

        // Returns the original untrimmed value when it has non-whitespace content, so ' a ' stays
        // ' a ', while '   ' becomes null.
        return value != null && !value.trim().isEmpty() ? value : null;
    }

}
