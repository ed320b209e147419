/*
 * Names a preset for a transform output and carries its type tag. The JsonProperty annotation
 * makes Jackson read and write that tag under the JSON key @odata.type instead of odataType.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutTransformRequestPropertiesOutputPreset {
    @JsonProperty("@odata.type")
    private String odataType;
    private String presetName;

    public PutTransformRequestPropertiesOutputPreset() {
    }

    /**
     * Fixes the type tag to the built-in standard encoder preset type, so callers only supply the
     * preset name. The two-argument constructor is the way to set any other tag.
     */
    public PutTransformRequestPropertiesOutputPreset(String presetName) {
        this.odataType = "#Microsoft.Media.BuiltInStandardEncoderPreset";
        this.presetName = presetName;
    }

    public PutTransformRequestPropertiesOutputPreset(String odataType, String presetName) {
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
