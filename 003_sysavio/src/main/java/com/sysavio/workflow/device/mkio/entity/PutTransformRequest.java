/*
 * Top-level body of a transform put request, which wraps the transform properties in a single
 * properties field. With NON_NULL, a request built with the no-argument constructor writes no
 * properties key at all.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutTransformRequest {
    private PutTransformRequestProperties properties;

    public PutTransformRequest() {
    }

    /**
     * Builds the simplest request through the nested one-argument constructors: one output whose
     * preset is a built-in encoder preset named presetName.
     */
    public PutTransformRequest(String presetName) {
        this.properties = new PutTransformRequestProperties(presetName);
    }

    public PutTransformRequest(PutTransformRequestProperties properties) {
        this.properties = properties;
    }

    public PutTransformRequestProperties getProperties() {
        return properties;
    }

    public void setProperties(PutTransformRequestProperties properties) {
        this.properties = properties;
    }

}
