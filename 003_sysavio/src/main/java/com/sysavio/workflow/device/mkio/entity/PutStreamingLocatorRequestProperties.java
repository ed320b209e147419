/*
 * Holds the properties of a streaming-locator put request as a plain bean that Jackson maps to and
 * from JSON. It carries an asset name, a streaming policy name, locator and content ids, a list of
 * filter names and a default manifest file name. Callers either pass all six values to the full
 * constructor, or start empty and use the setters. Nothing checks the values, so any field may
 * stay null. With NON_NULL, null fields are left out of the JSON that Jackson writes, so a request
 * carries only what was set, and unknown incoming properties are skipped.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutStreamingLocatorRequestProperties {
    private String assetName;
    private String streamingPolicyName;
    private String streamingLocatorId;
    private String contentId;
    /**
     * The list is kept by reference, not copied, so later changes to the caller's list show up
     * here and in any JSON written afterwards.
     */
    private ArrayList<String> filters;
    private String defaultManifestFilename;

    public PutStreamingLocatorRequestProperties() {
    }

    /**
     * Takes each value as given, with no null or format checks.
     */
    public PutStreamingLocatorRequestProperties(String assetName, String streamingPolicyName,
            String streamingLocatorId, String contentId, ArrayList<String> filters, String defaultManifestFilename) {
        this.assetName = assetName;
        this.streamingPolicyName = streamingPolicyName;
        this.streamingLocatorId = streamingLocatorId;
        this.contentId = contentId;
        this.filters = filters;
        this.defaultManifestFilename = defaultManifestFilename;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getStreamingPolicyName() {
        return streamingPolicyName;
    }

    public void setStreamingPolicyName(String streamingPolicyName) {
        this.streamingPolicyName = streamingPolicyName;
    }

    public String getStreamingLocatorId() {
        return streamingLocatorId;
    }

    public void setStreamingLocatorId(String streamingLocatorId) {
        this.streamingLocatorId = streamingLocatorId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public ArrayList<String> getFilters() {
        return filters;
    }

    public void setFilter(ArrayList<String> filters) {
        this.filters = filters;
    }

    public String getDefaultManifestFilename() {
        return defaultManifestFilename;
    }

    public void setDefaultManifestFilename(String defaultManifestFilename) {
        this.defaultManifestFilename = defaultManifestFilename;
    }

}
