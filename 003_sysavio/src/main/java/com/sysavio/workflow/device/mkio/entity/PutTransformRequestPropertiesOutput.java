/*
 * Describes one transform output: the preset to run, plus optional onError and relativePriority
 * values held as strings. The one-argument constructor is the path used by the request shortcut in
 * the properties class. The three-argument constructor and the setters let a caller fill the
 * optional values. Any field left null is omitted from the JSON.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutTransformRequestPropertiesOutput {
    private PutTransformRequestPropertiesOutputPreset preset;

    private String onError;

    private String relativePriority;

    public PutTransformRequestPropertiesOutput() {
    }

    /**
     * Sets only the preset, so onError and relativePriority stay null and, through NON_NULL, do
     * not appear in the written JSON.
     */
    public PutTransformRequestPropertiesOutput(String presetName) {
        this.preset = new PutTransformRequestPropertiesOutputPreset(presetName);
    }

    /**
     * The strings are passed through unchecked, so any value the caller gives is sent as is.
     */
    public PutTransformRequestPropertiesOutput(PutTransformRequestPropertiesOutputPreset preset,
            String onError, String relativePriority) {
        this.preset = preset;
        this.onError = onError;
        this.relativePriority = relativePriority;
    }

    public PutTransformRequestPropertiesOutputPreset getPreset() {
        return preset;
    }

    public void setPreset(PutTransformRequestPropertiesOutputPreset preset) {
        this.preset = preset;
    }

    public String getOnError() {
        return onError;
    }

    public void setOnError(String onError) {
        this.onError = onError;
    }

    public String getRelativePriority() {
        return relativePriority;
    }

    public void setRelativePriority(String relativePriority) {
        this.relativePriority = relativePriority;
    }

}
