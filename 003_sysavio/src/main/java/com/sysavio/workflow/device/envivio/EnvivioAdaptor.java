package com.sysavio.workflow.device.envivio;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.device.envivio.client.EnvivioRestClient;
import com.sysavio.workflow.device.envivio.entity.JobRequestParam;
import com.sysavio.workflow.device.envivio.utility.AdaptorResponseGenerator;
import com.sysavio.workflow.device.envivio.utility.EnvivioProperties;
import com.sysavio.workflow.device.envivio.utility.FileUtil;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.util.DeviceTypeUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Integration with Envivio Encoder. Supports following Workflow actions for
 * encoding with Envivio REST api 1 Launch Job 2 Wait for Job completion 3
 * Get Job status
 * 
 * Resource configuration requires connection url
 */
public class EnvivioAdaptor implements IAdaptor{

	/**
	 * Wraps the log4j logger with TitleWoContextLogger so these log lines carry title and
	 * work-order context.
	 */
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(EnvivioAdaptor.class));

	public static final String MSG_ID_LAUNCHJOB =  "01ea01";
	public static final String MSG_ID_GETJOBSTATUS =  "01ea02"; 
	public static final String MSG_ID_WAIT_FOR_JOB_COMPLETION =  "01ea03";
	public static final String DELAY = "delay";	
	/**
	 * Polling interval in seconds for waitForJobCompletion when the message has no delay. A delay
	 * of "30" polls every 30 seconds; a blank delay polls every 60.
	 */
	public static final long DEFAULT_POLLING_INTERVAL = 60;
	public static final String PROVIDER_KEY = "Provider";
	private static final String DEFAULT_PROVIDER = "CMS";

	private EnvivioRestClient envivioClient;

	/**
	 * canDeliver accepts only the UIDs in this list.
	 */
	private static final List<String> messages = Arrays.asList(MSG_ID_LAUNCHJOB,
		MSG_ID_GETJOBSTATUS, MSG_ID_WAIT_FOR_JOB_COMPLETION);

	@Override
	public void init(IAdaptorConfiguration conf) {
		logger.info("Initialized");	
	}
	
	@Override
	public boolean canDeliver(IAdaptorRequest request) {	
		try {
			// Any failure to convert or read the message counts as "cannot deliver" rather than an
			// error.
			WPCLConverter converter = new WPCLConverter();
			WorkflowMessage wfsMessage = converter.convert(request.getMessage());
			if (!messages.contains(wfsMessage.getMessageUID().getUID())){
				return false;							
			}
			return true;
		} catch (Exception ex) {
			logger.warn("Unable to handle message " + request.getMessage().getPayload().getContent(), ex);
			return false;
		}		
	}
	
	@Override
	public IAdaptorResponse transmit(IAdaptorRequest iar) throws AdaptorException {		
		IAdaptorResponse response = null;
		WorkflowMessage message = null;
		try {
			// A conversion failure is rethrown here. Errors inside the handlers are logged and
			// rethrown below; an unknown UID leaves the response null.
			message = new WPCLConverter().convert(iar.getMessage());
		} catch (Exception e) {
			throw new AdaptorException(e);
		}
		IMessageUID messageUID = message.getMessageUID();
		// Only the first destination is used. Its name is also the resource name for per-resource
		// property lookups.
		IDestination destination = iar.getDestinations().get(0);
		String resourceName = destination.getName();
		String connectionString = DeviceTypeUtil.getConnectionString(destination);
		// A new client is built for every call. The handlers below read it from the field, so it
		// must be assigned before dispatch.
		envivioClient = new EnvivioRestClient(resourceName, connectionString);
		logger.debug("Processing message[" + messageUID.getUID() + "] - " + messageUID.getName());
		try {			
			if (messageUID.getUID().equals(MSG_ID_LAUNCHJOB)){	
				response = launchjob(message, resourceName);
			} else if (messageUID.getUID().equals(MSG_ID_GETJOBSTATUS)) {
				response = getJobStatus(message);
			} else if (messageUID.getUID().equals(MSG_ID_WAIT_FOR_JOB_COMPLETION)) {
				response = waitForJobCompletion(message);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new AdaptorException(e);
		}
		return response;
	}
	
	@Override
	public void destroy() {		
		
	}

	/**
	 * Launch the job for given parameter from WPCL Message
	 * 
	 * @param message
	 *            as specified in  <em>WPCL guide</em>
	 * @param resourceName
	 *            name of the resource, used to look up the provider
	 * 
	 * @return response with JobId
	 * 
	 * <p>
	 *             <strong>Details:</strong><br>
	 *             In response to a "request", following can be possible outcomes
	 *             </p>
	 *             <ul>
	 *             <li>Return a NACK message if mandatory inputs not provided</li>
	 *             <li>Return NACK if input or output file url is invalid</li>
	 *             <li>Return NACK if no JobId is received</li>
	 *             <li>Return ack with JobId attribute</li>
	 *             </ul>
	 */
	public IAdaptorResponse launchjob(WorkflowMessage message, String resourceName) {		
		String jobId = null;
		try {
			// Missing mandatory fields throw here, and processException turns that into the
			// response.
			Util.validateRequired(message, "presetId", "inputFilename", "outputFilename");
			JobRequestParam jobRequestParam = new JobRequestParam(message);
			
			// Both URLs must pass. The output URL is only checked when the input URL passed.
			boolean validFileURL = FileUtil.validateFileUrl(jobRequestParam.getInputFileName());
			validFileURL = validFileURL && FileUtil.validateFileUrl(jobRequestParam.getOutputFileName());
			if(!validFileURL){
			    WorkflowMessage responseMessage = WorkflowMessageFactory.createNackMessage(message);
			    responseMessage.putValue("error-message", "input or output file url are invalid");
			    return AdaptorResponseGenerator.transform(responseMessage);
			}
			// Setup provider for Job Request
			String provider = EnvivioProperties.getStringProperty(resourceName, PROVIDER_KEY);
			// A missing or blank Provider property for this resource falls back to "CMS".
			if(StringUtils.isBlank(provider)){
				provider = DEFAULT_PROVIDER;
			}
			jobRequestParam.setProvider(provider);			
			jobId = envivioClient.launchjob(jobRequestParam);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return AdaptorResponseGenerator.processException(e, message);
		}
		
		// A null job id and an empty one both produce a NACK.
		if(StringUtils.isEmpty(jobId)){
			WorkflowMessage responseMessage = WorkflowMessageFactory.createNackMessage(message);
			responseMessage.putValue("error-message", "JobId received from Envivio system is 'null'");
			return AdaptorResponseGenerator.transform(responseMessage);
		}
		
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
		responseMessage.putValue("JobId", jobId);
		return AdaptorResponseGenerator.transform(responseMessage);
	}

	/**
	 * To get status of job with the given jobId	 
	 * 
	 * @param message as specified in  <em>WPCL guide</em>
	 *             <ul>
	 *             <li>JobId : the job whose status is required</li>
	 *             </ul>
	 * @return Message as specified in  <em>WPCLGuide</em>
	 *             <ul>
	 *             <li>NACK if the job is in error or canceled state</li>
	 *             <li>Status : status reported by the encoder</li>
	 *             <li>Completion: percentage Complete</li>
	 *             <li>INFO : error message, if any</li>
	 *             </ul>
	 */
	public IAdaptorResponse getJobStatus(WorkflowMessage message) {

		WorkflowMessage responseMessage = null;

		String state = "null";
		Integer percent = 0;
		String reason = null;
		String jobId = message.getPayload().getValue("JobId");
		boolean badState = false;
		JobStatus jobStatus;
		try {
			jobStatus = envivioClient.getJobStatus(jobId);
			state = jobStatus.getStatus();
			percent = jobStatus.getPercentage();
			reason = jobStatus.getErrorMessage();
			badState = jobStatus.checkBadState();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return AdaptorResponseGenerator.processException(e, message);
		}

		// A bad state is "error" in any letter case, or either spelling of canceled. The NACK
		// carries the encoder's error message or a generated one.
		if (badState) { // error or canceled status
			return AdaptorResponseGenerator.transform(createNackMessage(message, jobStatus));
		} else {

			responseMessage = WorkflowMessageFactory.createAckMessage(message);

			// The task-update command is attached only below 100 percent. At 100 the ACK carries
			// just Status and Completion.
			if (percent < 100) {
				WPCLCommand cmd = new WPCLCommand("task-update");
				cmd.addParameter("percent", Integer.toString(percent));
				responseMessage.setCommand(cmd);
			}

			responseMessage.putValue("Status", state);
			responseMessage.putValue("Completion", percent);

			// INFO is added whenever a reason exists, even an empty one.
			if (reason != null) {
				responseMessage.putValue("INFO", reason);
			}
		}

		return AdaptorResponseGenerator.transform(responseMessage);
	}
		
	/**
	 * 
	 * WaitForJobCompletion is used to make the Workflow server wait until 
	 * the encoder completes the task. If the task is complete then it 
	 * returns a NACK/ACK message.
	 *    
	 * @param message with
	 *	JobId
	 *	delay (in seconds)
	 * @return 
	 *  on success an ACK with Status and Completion,
	 *  on failure a NACK with error-message, Status and Completion.
	 */
	public IAdaptorResponse waitForJobCompletion(WorkflowMessage message) {
		
		String jobId = message.getPayload().getValue("JobId");
		// Delay is read as whole seconds. A non-numeric value throws NumberFormatException outside
		// the try below, so transmit logs it and raises an AdaptorException.
		Long pollingInterval = StringUtils.isNotBlank(message.getPayload().getValue(DELAY)) ?
			Long.parseLong(message.getPayload().getValue(DELAY)) : DEFAULT_POLLING_INTERVAL;
		JobStatus jobStatus = null;
			try {
				// Each pass sends a progress ACK and then sleeps, so the workflow sees progress at
				// the start of every interval. The loop ends only when the status leaves the
				// running set.
				jobStatus = envivioClient.getJobStatus(jobId);
				//while job status is running, send percentage updates to workflow server and then sleep
				while(jobStatus.isRunning()){
					// create message
					WorkflowMessage percentageUpdateMsg = createAckMessage(message, jobStatus);
					//send the percentage update back to workflow
					sendMessageToWorkflow(percentageUpdateMsg);
					//sleep
					TimeUnit.SECONDS.sleep(pollingInterval);				
					jobStatus = envivioClient.getJobStatus(jobId);
				}
			} catch (InterruptedException ie) {
				// The interrupt flag is restored and the loop is abandoned. The reply is built
				// from the last polled status, which was still running, so it is a NACK unless
				// that status also counts as success.
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return AdaptorResponseGenerator.processException(e, message);
			}
			WorkflowMessage responseMessage = null;
			// Anything that is not success after leaving the running set becomes a NACK: error,
			// canceled, or an unknown status.
			if (jobStatus.isSuccess()) {
				logger.info("Transcode Status = " + jobStatus.getStatus() + ", Sending an Ack for job " + jobId);
				responseMessage = createAckMessage(message, jobStatus);
			}else{
				logger.error("Transcode Status = " + jobStatus.getStatus() + ", Sending a Nack for job " + jobId);
				responseMessage = createNackMessage(message, jobStatus);
			}
		return AdaptorResponseGenerator.transform(responseMessage);
	}

	/**
	 * for sending message to workflow server.
	 * This is to send percentage complete momentarily during waiting for job completion.
	 * @param msg
	 */
	private void sendMessageToWorkflow(WorkflowMessage msg){
		// The executor is looked up from the default registry on every send.
		ICommandExecutor cmdExecutor = (ICommandExecutor) ServiceRegistry.getDefault().lookup(ICommandExecutor.class);
		cmdExecutor.execute(msg);    
	}

	private WorkflowMessage createAckMessage(WorkflowMessage workflowMessage, JobStatus jobStatus) {
		WorkflowMessage result = WorkflowMessageFactory.createAckMessage(workflowMessage);
		//Send percentage update with mode = task-update
		WPCLCommand cmd = new WPCLCommand("task-update");
		// The percentage must be non-null here, or toString throws.
		cmd.addParameter("percent", jobStatus.getPercentage().toString());
		result.setCommand(cmd);  
		//send Status and Completion
		result.putValue("Status", jobStatus.getStatus());
		result.putValue("Completion", jobStatus.getPercentage());	
		return result;
	}
	
	private WorkflowMessage createNackMessage(WorkflowMessage message, JobStatus jobStatus) {
		WorkflowMessage responseMessage = WorkflowMessageFactory.createNackMessage(message);
		//Set proper error message in case of failure
		if(StringUtils.isBlank(jobStatus.getErrorMessage())){
			jobStatus.setErrorMessage("Trascoding failed with status:"+jobStatus.getStatus());
		}
		responseMessage.putValue("error-message",jobStatus.getErrorMessage());
		responseMessage.putValue("Status", jobStatus.getStatus());
		responseMessage.putValue("Completion", jobStatus.getPercentage());
		return responseMessage;
	}
}
