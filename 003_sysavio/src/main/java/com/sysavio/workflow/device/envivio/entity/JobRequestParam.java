/*
 * Copies a Launch Job message into plain fields once, at construction: the message key becomes the
 * job name, and each other value is looked up trimmed by Util.getStringValueTrimmed under a
 * parameter-name constant of EnvivioRestClient. Provider is not read from the message and stays
 * null until setProvider is called. Later changes to the message are not seen.
 */
package com.sysavio.workflow.device.envivio.entity;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.device.envivio.client.EnvivioRestClient;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * The launch parameters of a Launch Job message. The job is named after the message's work order
 * key. Up to three extra variables (varNameN/varValueN) are added to the request body.
 */
public class JobRequestParam {
    /**
     * Taken from message.getKey(), not from a parameter, so a job always carries the work order
     * key.
     */
    private String jobName;
    private String presetId;
    private String inputFileName;
    private String outputFileName;
    /**
     * The only field the constructor leaves unset; it must be set before the value is needed.
     */
    private String provider;
    /**
     * Name N pairs with value N; each field holds whatever the trimmed lookup yields, including
     * its result for an absent parameter.
     */
    private String varName1;
    private String varName2;
    private String varName3;
    private String varValue1;
    private String varValue2;
    private String varValue3;

    public JobRequestParam(WorkflowMessage message) {
        this.jobName = message.getKey();
        this.presetId = Util.getStringValueTrimmed(message, EnvivioRestClient.PRESETID);
        this.inputFileName = Util.getStringValueTrimmed(message, EnvivioRestClient.INPUTFILENAME);
        this.outputFileName = Util.getStringValueTrimmed(message, EnvivioRestClient.OUTPUTFILENAME);
        this.varName1 = Util.getStringValueTrimmed(message, EnvivioRestClient.VAR_NAME1);
        this.varName2 = Util.getStringValueTrimmed(message, EnvivioRestClient.VAR_NAME2);
        this.varName3 = Util.getStringValueTrimmed(message, EnvivioRestClient.VAR_NAME3);
        this.varValue1 = Util.getStringValueTrimmed(message, EnvivioRestClient.VAR_VALUE1);
        this.varValue2 = Util.getStringValueTrimmed(message, EnvivioRestClient.VAR_VALUE2);
        this.varValue3 = Util.getStringValueTrimmed(message, EnvivioRestClient.VAR_VALUE3);
    }

    public String getJobName() {
        return jobName;
    }

    public String getPresetId() {
        return presetId;
    }

    public String getInputFileName() {
        return inputFileName;
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * The only setter, so provider is the one value a caller can change after construction.
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getVarName1() {
        return varName1;
    }

    public String getVarName2() {
        return varName2;
    }

    public String getVarName3() {
        return varName3;
    }

    public String getVarValue1() {
        return varValue1;
    }

    public String getVarValue2() {
        return varValue2;
    }

    public String getVarValue3() {
        return varValue3;
    }
}
