package com.sysavio.workflow.device.envivio;

import com.sysavio.workflow.device.envivio.utility.EnvivioProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The Class JobStatus.
 * JobStatus holds status of Transcoding Job. Also it determine state of Job (running, success, cancel, bad state etc) 
 */
public class JobStatus {

	protected static final String CANCELING_STATUS = "canceling";

	/**
	 * Both spellings are accepted as canceled.
	 */
	protected static final List<String> CANCELED_STATUS_LIST = Arrays.asList("canceled", "cancelled"); 

	protected static final String REST_SUCCESS = "done";

	private static final String RUNNING_STATUS = "running";

	public static final String ERROR_STATUS = "error";

	/**
	 * Used only when no running.status property is set for the resource.
	 */
	protected static final List<String> RUNNING_STATUS_LIST = Arrays.asList("created", "initializing", "evaluating",
		"evaluated", "dispatching", "dispatched", "queued", "running", "delayed", "retrying", "encoding");

	private String status = "";

	private Integer percentage = 0;

	private String errorMessage = "";

	private String resourceName = "";

	public JobStatus(String status, Integer percentage, String errorMessage, String resourceName) {
		super();
		this.status = status;
		this.percentage = percentage;
		this.errorMessage = errorMessage;
		this.resourceName = resourceName;
	}

    /**
     * CheckBadState checks for bad state of Job e.g error or cancelled.
     *
     * @return true, if bad state
     */
    public boolean checkBadState() {		

		// "error" matches in any letter case, but the canceled spellings must match exactly.
		// "canceling" and the cancel.status property play no part here.
		return ERROR_STATUS.equalsIgnoreCase(status) || CANCELED_STATUS_LIST.contains(status);
	}

	/**
	 * Sets the status.
	 *
	 * @param status the new status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Sets the percentage.
	 *
	 * @param percentage the new percentage
	 */
	public void setPercentage(Integer percentage) {
		this.percentage = percentage;
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Gets the percentage.
	 *
	 * @return the percentage
	 */
	public Integer getPercentage() {
		return percentage;
	}

	/**
	 * Checks the status against the running.status property, or the default running statuses.
	 *
	 * @return true, if running
	 */
	public boolean isRunning() {
		
		return checkStatus("running.status", RUNNING_STATUS_LIST);
	}


	/**
	 * Checks the status against the success.status property, or the default success status.
	 *
	 * @return true, if success
	 */
	public boolean isSuccess() {
		
		return checkStatus("success.status", Collections.singletonList(REST_SUCCESS));
	}
      
	/**
	 * Checks the status against the cancel.status property, or the default canceled statuses.
	 *
	 * @return true, if canceled
	 */
	public boolean isCanceled() {

		// Copied because the Arrays.asList list is fixed-size and add would throw on it.
		List<String> defaultList = new ArrayList<String>(CANCELED_STATUS_LIST);
		defaultList.add(CANCELING_STATUS);
		return checkStatus("cancel.status", defaultList);
	}

	/**
	 * Check status.
	 *
	 * @param propertyName the property name
	 * @param defaultStatusList the default status list
	 * @return true, if successful
	 */
	private boolean checkStatus(String propertyName, List<String> defaultStatusList) {
		
		// The property is read per resource. A non-empty value replaces the defaults entirely
		// instead of extending them.
		String propertyValue = EnvivioProperties.getStringProperty(resourceName, propertyName).trim();
		if (StringUtils.isEmpty(propertyValue)) {
			return defaultStatusList.contains(status);
		}
		// Values are comma separated and spaces around commas are ignored. "done , complete"
		// matches "done" or "complete", with exact case.
		return Arrays.asList(propertyValue.split("\\s*,\\s*")).contains(status);
	}

	/**
	 * Gets the errorMessage.
	 *
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Sets the errorMessage.
	 *
	 * @param errorMessage the new errorMessage
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	@Override
	public String toString() {
		return String.format("(status:%s, percentage:%s, error-message:%s)", status, percentage, errorMessage);
	}

}
