/*
 * Cache entry describing one pending soft-delete check: the external ids to look up, the endpoint
 * and resource to query, the request key to report against, and when waiting began. The monitor
 * orders entries by start time through compareTo and drops them once isTimeOut reports that the
 * wait has passed maxWaitThresold. Unknown JSON properties are ignored when the entry is read
 * back.
 */
package com.sysavio.fabrix.monitor.entry;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mediakind.neptune.common.log.TitleWoContextLogger;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * All task entires need implement the interface IDistributedObject in order to store in the cache. 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FabrixSoftDeleteCompletionTask implements IDistributedObject,
        Comparable<FabrixSoftDeleteCompletionTask> {
    private static final long serialVersionUID = 1L;
    private static Logger logger = new TitleWoContextLogger(
            Logger.getLogger(FabrixSoftDeleteCompletionTask.class));

    /**
     * Joins origin and request keys with an underscore: origin "o1" and request "r9" give "o1_r9".
     */
    private StringKey key;
    private String requestKey;
    private String originKey;
    private List<String> externalIds;
    private long startTime;// startTime in milliseconds
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening.
     */
    private long maxWaitThresold = 24 * 60 * 60 * 1000;// milliseconds, 24Hours
    private String restClientUrl;
    private String resourceName;

    /**
     * Leaves startTime at 0, so isTimeOut is true at once unless setStartTime is called.
     */
    public FabrixSoftDeleteCompletionTask() {

    }

    /**
     * Sets neither externalIds nor resourceName; the monitor iterates externalIds, so it has to be
     * set before the task is checked.
     */
    public FabrixSoftDeleteCompletionTask(String originKey, String requestKey,
            String restClientUrl) {
        this.key = new StringKey(originKey + "_" + requestKey);
        this.originKey = originKey;
        this.requestKey = requestKey;
        this.startTime = System.currentTimeMillis();
        this.restClientUrl = restClientUrl;
    }

    @Override
    public IDistrbiutedObjectKey getKey() {
        return this.key;
    }

    /**
     * Compares rather than subtracting the long values, so no int overflow can flip the sign;
     * equal start times give 0.
     */
    @Override
    public int compareTo(FabrixSoftDeleteCompletionTask o) {
        if (this.getStartTime() > o.getStartTime()) {
            return 1;
        }
        if (this.getStartTime() < o.getStartTime()) {
            return -1;
        }
        return 0;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public String getOriginKey() {
        return originKey;
    }

    public void setOriginKey(String originKey) {
        this.originKey = originKey;
    }

    public List<String> getExternalIds() {
        return externalIds;
    }

    public void setExternalIds(List<String> externalIds) {
        this.externalIds = externalIds;
    }

    public long getMaxWaitThresold() {
        return maxWaitThresold;
    }

    public void setMaxWaitThresold(long maxWaitThresold) {
        this.maxWaitThresold = maxWaitThresold;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setRestClientUrl(String restClientUrl) {
        this.restClientUrl = restClientUrl;
    }

    public String getRestClientUrl() {
        return restClientUrl;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Timeout is strict: with startTime 1,000 and the default threshold, time 86,401,000 gives
     * delta equal to the threshold and returns false, and one millisecond later returns true.
     */
    public boolean isTimeOut() {
        long current = System.currentTimeMillis();
        long delta = current - startTime;
        logger.debug("delta: " + delta + " currentTime: " + current
                + " startTime: " + startTime + " maxWaitThresold: "
                + maxWaitThresold);
        if (delta > maxWaitThresold) {
            logger.warn("The task entry " + this.toString() + " is timeout");
            return true;
        }
        logger.debug("The task entry " + this.toString() + " is NOT timeout");
        return false;
    }

    @Override
    public String toString() {
        // Leaves out startTime and maxWaitThresold.
        return "FabrixSoftDeleteCompletionTask [key=" + key + ", requestKey="
                + requestKey + ", originKey=" + originKey + ", externalIds="
                + externalIds + ", restClientUrl=" + restClientUrl
                + ", resourceName=" + resourceName + "]";
    }

}
