package com.sysavio.fabrix.monitor.entry;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Task Complete Task Entry for ensure the completion of
 * Fabrix soft delete
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class FabrixSoftDeleteCompletionTask implements IDistributedObject, Comparable<FabrixSoftDeleteCompletionTask>
{

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(FabrixSoftDeleteCompletionTask.class);

	private StringKey key;

	private String requestKey;

	private String originKey;
	
	private List<String> externalIds;

	/**
	 * The no-argument constructor leaves this and the key unset, so deserialization must restore
	 * them. A start time of 0 makes isTimeOut true at once.
	 */
	private long startTime;

	//24 hours
	private long maxWaitThresold = 86400000L;

	/**
	 * Default constructor for FabrixSoftDeleteCompletionTask class (needed for deserialization)
	 */
	public FabrixSoftDeleteCompletionTask()
	{
	}

	/**
	 * Constructor for FabrixSoftDeleteCompletionTask class
	 *
	 * @param originKey
	 * @param requestKey
	 *
	 */
	public FabrixSoftDeleteCompletionTask(String originKey, String requestKey)
	{
		// Example: originKey "o1" and requestKey "r9" give key "o1_r9". Two tasks with the same
		// pair share one cache entry.
		key = new StringKey(originKey + "_" + requestKey);
		this.originKey = originKey;
		this.requestKey = requestKey;
		this.startTime = System.currentTimeMillis();
	}

	@Override
	public IDistrbiutedObjectKey getKey()
	{
		return key;
	}

	@Override
	public int compareTo(FabrixSoftDeleteCompletionTask o) {
		// Orders by start time only, oldest first; tasks started in the same millisecond compare
		// equal. Explicit comparisons avoid the overflow of casting a long difference to int.
		if (getStartTime() > o.getStartTime()) {
			return 1;
		} else if (getStartTime() < o.getStartTime()) {
			return -1;
		} else {
			return 0;
		}
	}
	
	/**
	 * @return the requestKey
	 */
	public String getRequestKey()
	{
		return requestKey;
	}

	/**
	 * @param requestKey the requestKey to set
	 */
	public void setRequestKey(String requestKey)
	{
		this.requestKey = requestKey;
	}

	/**
	 * @return the originKey
	 */
	public String getOriginKey()
	{
		return originKey;
	}

	/**
	 * @param originKey the originKey to set
	 */
	public void setOriginKey(String originKey)
	{
		this.originKey = originKey;
	}


	/**
	 * @return the externalIds
	 */
	public List<String> getExternalIds() {
		return externalIds;
	}

	/**
	 * @param externalIds the externalIds to set
	 */
	public void setExternalIds(List<String> externalIds) {
		// Neither constructor sets this. The monitor iterates it, so it must be set before the
		// task is registered.
		this.externalIds = externalIds;
	}

	/**
	 * @return the maxWaitThresold
	 */
	public long getMaxWaitThresold()
	{
		return maxWaitThresold;
	}

	/**
	 * @param maxWaitThresold the maxWaitThresold to set
	 */
	public void setMaxWaitThresold(long maxWaitThresold)
	{
		this.maxWaitThresold = maxWaitThresold;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Check whether current task is expired or not.
	 * @return true - the entry is expired, otherwise - false
	 */
	public boolean isTimeOut() {
		boolean result = false;
		long currentTime = System.currentTimeMillis();
		// Example: a task started 25 hours ago has delta 90000000, over 86400000, so it is timed
		// out. At exactly 24 hours it is not yet.
		long delta = currentTime - startTime;
		
		logger.debug("delta: " + delta + " currentTime: " + currentTime + " startTime: " + startTime + " maxWaitThresold: " + maxWaitThresold);
		if(delta > maxWaitThresold) {
			result = true;
			logger.warn("The task entry " + toString() + " is timeout");
		} else {
			logger.debug("The task entry " + toString() + " is NOT timeout");
		}

		return result;
	}

	/**
	 * Get the string display of current entry
	 * @return the current task entry string
	 */
	@Override
	public String toString() {
		return "[External Ids: " + externalIds + ", requestKey:" + requestKey + ", originKey: " + originKey + " ]";
	}
	
}
