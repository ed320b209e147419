/*
 * Holds the list of outputs for a transform request, and Jackson writes it as the outputs array.
 * If the list is left null, NON_NULL drops the key from the JSON.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutTransformRequestProperties {
    private ArrayList<PutTransformRequestPropertiesOutput> outputs;

    public PutTransformRequestProperties() {
        
    }

    /**
     * Creates a new list with exactly one output for presetName, so the request describes a single
     * encoding step.
     */
    public PutTransformRequestProperties(String presetName) {
        outputs = new ArrayList<>();
        outputs.add(new PutTransformRequestPropertiesOutput(presetName));
    }

    /**
     * Keeps the caller's list by reference, so outputs added to it later are included.
     */
    public PutTransformRequestProperties(ArrayList<PutTransformRequestPropertiesOutput> outputs) {
        this.outputs = outputs;
    }

    public ArrayList<PutTransformRequestPropertiesOutput> getOutputs() {
        return outputs;
    }

    public void setOutputs(ArrayList<PutTransformRequestPropertiesOutput> outputs) {
        this.outputs = outputs;
    }
}
