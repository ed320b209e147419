/*
 * Wraps the fields of an asset request in a single properties object, which becomes the nested
 * properties key in the JSON. Each convenience constructor builds a fresh
 * PutAssetRequestProperties from its arguments, and null fields are omitted when serialized.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutAssetRequest {
    private PutAssetRequestProperties properties;

    public PutAssetRequest() {

    }

    /**
     * Short form: only the account, container and sub-path are set, so the other keys are not
     * written.
     */
    public PutAssetRequest(String storageAccountName, String container, String subPath) {
        this.properties = new PutAssetRequestProperties(storageAccountName, container, subPath);
    }

    /**
     * Long form: sets every property field except subPath, in the order the properties constructor
     * expects.
     */
    public PutAssetRequest(String storageAccountName, String description, String alternateId, String assetId, String encryptionScope, String storageEncryptionFormat, String containerDeletionPolicy, String container) {
        this.properties = new PutAssetRequestProperties(storageAccountName, description, alternateId, assetId, encryptionScope, storageEncryptionFormat, containerDeletionPolicy, container);
    }

    public PutAssetRequest(PutAssetRequestProperties properties) {
        this.properties = properties;
    }

    public PutAssetRequestProperties getProperties() {
        return properties;
    }

    public void setProperties(PutAssetRequestProperties properties) {
        this.properties = properties;
    }
}
