/*
 * Names one output asset of a job, tagged with an @odata.type value so the receiver knows which
 * output subtype it is.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutJobRequestPropertiesOutput {
    @JsonProperty("@odata.type")
    private String odataType;
    private String assetName;

    public PutJobRequestPropertiesOutput() {

    }

    /**
     * Fills in the fixed asset-output type, so callers supply only the target asset's name.
     */
    public PutJobRequestPropertiesOutput(String assetName) {
        this.odataType = "#Microsoft.Media.JobOutputAsset";
        this.assetName = assetName;
    }

    /**
     * Lets a caller set any type string together with the asset name.
     */
    public PutJobRequestPropertiesOutput(String odataType, String assetName) {
        this.odataType = odataType;
        this.assetName = assetName;
    }

    public String getOdataType() {
        return odataType;
    }

    public void setOdataType(String odataType) {
        this.odataType = odataType;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }
}
