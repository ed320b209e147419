package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

/**
 * The properties of a job resource. The state is the job's overall state; each output carries its
 * own progress and error.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetJobResponseProperties {
    private String state;
    private ArrayList<PutJobResponsePropertiesOutput> outputs;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public ArrayList<PutJobResponsePropertiesOutput> getOutputs() {
        return outputs;
    }
}
