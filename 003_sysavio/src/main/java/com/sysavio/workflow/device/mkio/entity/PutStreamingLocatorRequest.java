/*
 * Top-level body for creating a streaming locator, with every field nested under properties. With
 * NON_NULL, a null properties object is dropped on write.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutStreamingLocatorRequest {
    private PutStreamingLocatorRequestProperties properties;

    public PutStreamingLocatorRequest() {

    }

    /**
     * Passes all six values through to PutStreamingLocatorRequestProperties in the same order, and
     * hands filters over as the given list.
     */
    public PutStreamingLocatorRequest(String assetName, String streamingPolicyName, String streamingLocatorId, String contentId, ArrayList<String> filters, String defaultManifestFilename) {
        this.properties = new PutStreamingLocatorRequestProperties(assetName, streamingPolicyName, streamingLocatorId, contentId, filters, defaultManifestFilename);
    }

    public PutStreamingLocatorRequest(PutStreamingLocatorRequestProperties properties) {
        this.properties = properties;
    }

    public PutStreamingLocatorRequestProperties getProperties() {
        return properties;
    }

    public void setProperties(PutStreamingLocatorRequestProperties properties) {
        this.properties = properties;
    }
}
