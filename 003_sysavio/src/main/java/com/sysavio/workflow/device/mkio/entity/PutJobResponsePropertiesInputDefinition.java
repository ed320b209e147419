/*
 * Describes how one input file is read: a type value, the file name and the list of tracks to
 * include from it. It is filled from the job response with unknown keys ignored, and null keys are
 * left out if it is written back.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutJobResponsePropertiesInputDefinition {
    @JsonProperty("@odata.type")
    private String odataType;
    /**
     * Null when the key was absent, which differs from an empty list; callers must check for both.
     */
    private ArrayList<PutJobResponsePropertiesInputDefinitionIncludedTrack> includedTracks;
    private String filename;

    public PutJobResponsePropertiesInputDefinition() {
    }

    /**
     * Stores the list reference as passed, so later changes to that list show up here.
     */
    public PutJobResponsePropertiesInputDefinition(String odataType, ArrayList<PutJobResponsePropertiesInputDefinitionIncludedTrack> includedTracks, String filename) {
        this.odataType = odataType;
        this.includedTracks = includedTracks;
        this.filename = filename;
    }

    public String getOdataType() {
        return odataType;
    }

    public void setOdataType(String odataType) {
        this.odataType = odataType;
    }

    public ArrayList<PutJobResponsePropertiesInputDefinitionIncludedTrack> getIncludedTracks() {
        return includedTracks;
    }

    public void setIncludedTracks(ArrayList<PutJobResponsePropertiesInputDefinitionIncludedTrack> includedTracks) {
        this.includedTracks = includedTracks;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
