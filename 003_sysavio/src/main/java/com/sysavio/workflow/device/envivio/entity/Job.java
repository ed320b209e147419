package com.sysavio.workflow.device.envivio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * An Envivio encoding job. The five request fields form the launch body; state, completion and
 * message are read from the job status reply. Null fields are left out when written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Job {
    private String name;
    private String presetId;
    private String input;
    private String output;
    private String provider;
    private String state;
    private Integer completion;
    private String message;

    public Job() {
    }

    public Job(String name, String presetId, String input, String output, String provider) {
        this.name = name;
        this.presetId = presetId;
        this.input = input;
        this.output = output;
        this.provider = provider;
    }

    public String getName() {
        return name;
    }

    public String getPresetId() {
        return presetId;
    }

    public String getInput() {
        return input;
    }

    public String getOutput() {
        return output;
    }

    public String getProvider() {
        return provider;
    }

    public String getState() {
        return state;
    }

    public Integer getCompletion() {
        return completion;
    }

    public String getMessage() {
        return message;
    }
}
