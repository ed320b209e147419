/*
 * Holds a preset's @odata.type tag and name as read from a transform response, with the
 * JsonProperty annotation mapping the dotted JSON key onto odataType. Unlike the request preset,
 * no constructor fills in a default tag, so both values come from the JSON or from the caller.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutTransformResponsePropertiesOutputPreset {
    @JsonProperty("@odata.type")
    private String odataType;
    private String presetName;

    public PutTransformResponsePropertiesOutputPreset() {
    }

    public PutTransformResponsePropertiesOutputPreset(String odataType, String presetName) {
        this.odataType = odataType;
        this.presetName = presetName;
    }

    public String getOdataType() {
        return odataType;
    }

    public void setOdataType(String odataType) {
        this.odataType = odataType;
    }

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

}
