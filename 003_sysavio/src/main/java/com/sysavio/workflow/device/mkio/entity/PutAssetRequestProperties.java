/*
 * Carries the flat fields of an asset request: storage account, container, optional sub-path, and
 * descriptive or encryption settings, all kept as plain strings. The two constructors fill
 * different field sets. The eight-argument one sets everything but subPath, and the three-argument
 * one sets only account, container and subPath. Because of NON_NULL, any field left null by a
 * constructor or setter is dropped from the JSON, so the two forms produce bodies with different
 * keys. No value is checked or normalized here, and strings go out exactly as given.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutAssetRequestProperties {
    /**
     * Set by both constructors, so it is present in either form of the body.
     */
    private String storageAccountName;
    private String description;
    private String alternateId;
    private String assetId;
    private String encryptionScope;
    private String storageEncryptionFormat;
    private String containerDeletionPolicy;
    private String container;
    /**
     * Set only by the three-argument constructor or by setSubPath.
     */
    private String subPath;

    public PutAssetRequestProperties() {
    }

    /**
     * Leaves subPath null, so the serialized body has no subPath key unless setSubPath is called
     * afterwards.
     */
    public PutAssetRequestProperties(String storageAccountName, String description, String alternateId, String assetId, String encryptionScope, String storageEncryptionFormat, String containerDeletionPolicy, String container) {
        this.storageAccountName = storageAccountName;
        this.description = description;
        this.alternateId = alternateId;
        this.assetId = assetId;
        this.encryptionScope = encryptionScope;
        this.storageEncryptionFormat = storageEncryptionFormat;
        this.containerDeletionPolicy = containerDeletionPolicy;
        this.container = container;
    }

    /**
     * Leaves the six descriptive and encryption fields null, so only storageAccountName, container
     * and subPath reach the JSON.
     */
    public PutAssetRequestProperties(String storageAccountName, String container, String subPath) {
        this.storageAccountName = storageAccountName;
        this.container = container;
        this.subPath = subPath;
    }

    public String getStorageAccountName() {
        return storageAccountName;
    }

    public void setStorageAccountName(String storageAccountName) {
        this.storageAccountName = storageAccountName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAlternateId() {
        return alternateId;
    }

    public void setAlternateId(String alternateId) {
        this.alternateId = alternateId;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getEncryptionScope() {
        return encryptionScope;
    }

    public void setEncryptionScope(String encryptionScope) {
        this.encryptionScope = encryptionScope;
    }

    public String getStorageEncryptionFormat() {
        return storageEncryptionFormat;
    }

    public void setStorageEncryptionFormat(String storageEncryptionFormat) {
        this.storageEncryptionFormat = storageEncryptionFormat;
    }

    public String getContainerDeletionPolicy() {
        return containerDeletionPolicy;
    }

    public void setContainerDeletionPolicy(String containerDeletionPolicy) {
        this.containerDeletionPolicy = containerDeletionPolicy;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getSubPath() {
        return subPath;
    }

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }
}
