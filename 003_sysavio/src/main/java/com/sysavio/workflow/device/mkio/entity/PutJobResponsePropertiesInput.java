/*
 * Mirrors the input part of a job as the service returns it: a type value, a source asset or
 * files, optional start and end markers, a label and per-file input definitions. It declares more
 * keys than the request input, and any key not declared here is skipped on read because of
 * ignoreUnknown. Fields absent from the JSON stay null, so callers must null-check start, end,
 * files and inputDefinitions before reading into them.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutJobResponsePropertiesInput {
    @JsonProperty("@odata.type")
    private String odataType;
    private String assetName;
    /**
     * Nested object with its own type and raw time string. It is null when the response has no end
     * key.
     */
    private PutJobResponsePropertiesInputEnd end;
    private ArrayList<String> files;
    /**
     * One entry per described input file, each listing the tracks taken from it.
     */
    private ArrayList<PutJobResponsePropertiesInputDefinition> inputDefinitions;
    private String label;
    private PutJobResponsePropertiesInputStart start;

    public PutJobResponsePropertiesInput() {
    }

    /**
     * Takes all seven values in a fixed order and stores the lists by reference, as given.
     */
    public PutJobResponsePropertiesInput(String odataType, String assetName, PutJobResponsePropertiesInputEnd end, ArrayList<String> files, ArrayList<PutJobResponsePropertiesInputDefinition> inputDefinitions, String label, PutJobResponsePropertiesInputStart start) {
        this.odataType = odataType;
        this.assetName = assetName;
        this.end = end;
        this.files = files;
        this.inputDefinitions = inputDefinitions;
        this.label = label;
        this.start = start;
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

    public PutJobResponsePropertiesInputEnd getEnd() {
        return end;
    }

    public void setEnd(PutJobResponsePropertiesInputEnd end) {
        this.end = end;
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<String> files) {
        this.files = files;
    }

    public ArrayList<PutJobResponsePropertiesInputDefinition> getInputDefinitions() {
        return inputDefinitions;
    }

    public void setInputDefinitions(ArrayList<PutJobResponsePropertiesInputDefinition> inputDefinitions) {
        this.inputDefinitions = inputDefinitions;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public PutJobResponsePropertiesInputStart getStart() {
        return start;
    }

    public void setStart(PutJobResponsePropertiesInputStart start) {
        this.start = start;
    }
}
