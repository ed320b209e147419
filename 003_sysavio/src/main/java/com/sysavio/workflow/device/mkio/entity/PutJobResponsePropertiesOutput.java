/*
 * Mirrors one output of a job as the service reports it: the target asset, a label, start and end
 * times, a progress value, a state and an optional error object. It is filled with unknown keys
 * ignored. Fields missing from the JSON stay null, except progress, which is a primitive. Nothing
 * is parsed here: the times and the state stay as raw strings.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutJobResponsePropertiesOutput {
    @JsonProperty("@odata.type")
    private String odataType;
    private String assetName;
    /**
     * Raw strings, not converted to time types.
     */
    private String endTime;
    /**
     * Null unless the response includes an error object for this output.
     */
    private PutJobResponsePropertiesOutputError error;
    private String label;
    /**
     * Defaults to 0 when absent, and as a primitive it is always serialized even under NON_NULL,
     * so a missing value and 0 look the same.
     */
    private int progress;
    private String startTime;
    /**
     * Kept as a raw string with no case normalization, so comparisons should ignore case, as
     * GetJobResponse does for the job state.
     */
    private String state;

    public PutJobResponsePropertiesOutput() {
    }

    /**
     * Takes all eight values in field order and stores them as given.
     */
    public PutJobResponsePropertiesOutput(String odataType, String assetName, String endTime, PutJobResponsePropertiesOutputError error, String label, int progress, String startTime, String state) {
        this.odataType = odataType;
        this.assetName = assetName;
        this.endTime = endTime;
        this.error = error;
        this.label = label;
        this.progress = progress;
        this.startTime = startTime;
        this.state = state;
    }

    public String getOdataType() {
        return odataType;
    }

    public void setOdataType(String odataType) {
        this.odataType = odataType;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public PutJobResponsePropertiesOutputError getError() {
        return error;
    }

    public void setError(PutJobResponsePropertiesOutputError error) {
        this.error = error;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
