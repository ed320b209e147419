/*
 * Top-level body for submitting a job, with everything nested under properties. A null properties
 * object is omitted on write.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutJobRequest {
    private PutJobRequestProperties properties;

    public PutJobRequest() {

    }

    /**
     * Builds exactly one input file and one output asset through PutJobRequestProperties, asset
     * name first.
     */
    public PutJobRequest(String assetName, String inputFile) {
        this.properties = new PutJobRequestProperties(assetName, inputFile);
    }

    public PutJobRequest(PutJobRequestProperties putJobRequestProperties) {
        this.properties = putJobRequestProperties;
    }

    public PutJobRequestProperties getProperties() {
        return properties;
    }

    public void setProperties(PutJobRequestProperties properties) {
        this.properties = properties;
    }
}
