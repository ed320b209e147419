package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

/**
 * The properties of a job resource. The state is the job's overall state; each output carries its
 * own progress and error. Times stay as raw strings.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetJobResponseProperties {
    private String created;
    private String lastModified;
    private String state;
    private String priority;
    private String startTime;
    private String endTime;
    private PutJobResponsePropertiesInput input;
    private ArrayList<PutJobResponsePropertiesOutput> outputs;

    public GetJobResponseProperties() {
    }

    public GetJobResponseProperties(String created, String lastModified, String state, String priority, String startTime, String endTime, PutJobResponsePropertiesInput input, ArrayList<PutJobResponsePropertiesOutput> outputs) {
        this.created = created;
        this.lastModified = lastModified;
        this.state = state;
        this.priority = priority;
        this.startTime = startTime;
        this.endTime = endTime;
        this.input = input;
        this.outputs = outputs;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public PutJobResponsePropertiesInput getInput() {
        return input;
    }

    public void setInput(PutJobResponsePropertiesInput input) {
        this.input = input;
    }

    public ArrayList<PutJobResponsePropertiesOutput> getOutputs() {
        return outputs;
    }

    public void setOutputs(ArrayList<PutJobResponsePropertiesOutput> outputs) {
        this.outputs = outputs;
    }
}
