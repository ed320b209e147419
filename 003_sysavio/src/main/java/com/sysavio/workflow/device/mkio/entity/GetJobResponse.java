/*
 * Holds a job record read back as JSON: an id, a name and a nested properties object whose state
 * string drives four status checks. Unknown JSON keys are skipped on read, and null fields are
 * left out on write. Each check reads properties.getState() and compares it case-insensitively
 * against fixed words. Each check returns false when properties is null. The four checks never
 * overlap, and a null state or a state matching none of the words makes all four return false.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetJobResponse {
    private String id;
    private String name;
    private GetJobResponseProperties properties;

    public GetJobResponse() {
    }

    /**
     * Takes name before id, the reverse of the field order, so callers must pass the arguments in
     * this order.
     */
    public GetJobResponse(String name, String id, GetJobResponseProperties properties) {
        this.name = name;
        this.id = id;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GetJobResponseProperties getProperties() {
        return properties;
    }

    public void setProperties(GetJobResponseProperties properties) {
        this.properties = properties;
    }

    /**
     * True for Canceling, Processing, Queued or Scheduled. A job that is still cancelling counts
     * as running until its state becomes Canceled.
     */
    public boolean isRunning() {
        GetJobResponseProperties properties = this.getProperties();
        if (properties != null) {
            String state = properties.getState();
            if (
                    "Canceling".equalsIgnoreCase(state) ||
                            "Processing".equalsIgnoreCase(state) ||
                            "Queued".equalsIgnoreCase(state) ||
                            "Scheduled".equalsIgnoreCase(state)
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only Finished counts as success, so "finished" also passes, while Canceled and Error fall to
     * the other checks.
     */
    public boolean isSuccess() {
        GetJobResponseProperties properties = this.getProperties();
        if (properties != null) {
            String state = properties.getState();
            if ("Finished".equalsIgnoreCase(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for the Error state, compared without regard to case.
     */
    public boolean isBadState() {
        GetJobResponseProperties properties = this.getProperties();
        if (properties != null) {
            String state = properties.getState();
            if ("Error".equalsIgnoreCase(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Canceled is reported here, whereas Canceling is still treated as running by isRunning.
     */
    public boolean isCanceled() {
        GetJobResponseProperties properties = this.getProperties();
        if (properties != null) {
            String state = properties.getState();
            if ("Canceled".equalsIgnoreCase(state)) {
                return true;
            }
        }
        return false;
    }

}
