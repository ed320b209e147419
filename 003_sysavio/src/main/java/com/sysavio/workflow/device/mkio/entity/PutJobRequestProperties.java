/*
 * Holds the single input of a job request and its list of outputs, which are serialized under the
 * request's properties key.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutJobRequestProperties {
    private PutJobRequestPropertiesInput input;
    private ArrayList<PutJobRequestPropertiesOutput> outputs;

    public PutJobRequestProperties() {

    }

    /**
     * Creates a new list holding exactly one output named after assetName. The asset comes first
     * and the file second, so swapping the arguments sends the file as the asset name.
     */
    public PutJobRequestProperties(String assetName, String inputFile) {
        this.input = new PutJobRequestPropertiesInput(inputFile);
        this.outputs = new ArrayList<>();
        this.outputs.add(new PutJobRequestPropertiesOutput(assetName));
    }

    /**
     * Stores the given input and list as passed, without copying. A null list means no outputs key
     * in the JSON.
     */
    public PutJobRequestProperties(PutJobRequestPropertiesInput input, ArrayList<PutJobRequestPropertiesOutput> outputs) {
        this.input = input;
        this.outputs = outputs;
    }

    public PutJobRequestPropertiesInput getInput() {
        return input;
    }

    public void setInput(PutJobRequestPropertiesInput input) {
        this.input = input;
    }

    public ArrayList<PutJobRequestPropertiesOutput> getOutputs() {
        return outputs;
    }

    public void setOutputs(ArrayList<PutJobRequestPropertiesOutput> outputs) {
        this.outputs = outputs;
    }
}
