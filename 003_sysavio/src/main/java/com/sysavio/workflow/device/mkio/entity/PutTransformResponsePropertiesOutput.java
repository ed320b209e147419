/*
 * Shape of one transform output as read back from a response: preset, onError and
 * relativePriority. The preset is typed with the request-side preset class, so reading and writing
 * share one preset shape, including the @odata.type key mapping. Unknown fields in the response
 * JSON are ignored, so extra properties returned by the service do not stop it from being read.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutTransformResponsePropertiesOutput {
    private PutTransformRequestPropertiesOutputPreset preset;
    private String onError;
    private String relativePriority;

    public PutTransformResponsePropertiesOutput() {
    }

    public PutTransformResponsePropertiesOutput(PutTransformRequestPropertiesOutputPreset preset,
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
