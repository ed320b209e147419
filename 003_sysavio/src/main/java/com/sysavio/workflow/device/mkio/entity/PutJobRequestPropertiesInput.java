/*
 * Describes a job input as a typed list of file locations, with odataType written under the JSON
 * key @odata.type.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutJobRequestPropertiesInput {
    @JsonProperty("@odata.type")
    private String odataType;
    private ArrayList<String> files;

    public PutJobRequestPropertiesInput() {

    }

    /**
     * Fixes the type string and wraps the single file in a new list, e.g. file "a.mp4" gives files
     * ["a.mp4"].
     */
    public PutJobRequestPropertiesInput(String file) {
        this.odataType = "#Microsoft.Media.JobInputHttp";
        this.files = new ArrayList<>();
        this.files.add(file);
    }

    public PutJobRequestPropertiesInput(String odataType, String assetName, ArrayList<String> files) {
        this.odataType = odataType;
        this.files = files;
    }

    public String getOdataType() {
        return odataType;
    }

    public void setOdataType(String odataType) {
        this.odataType = odataType;
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<String> files) {
        this.files = files;
    }
}
