/*
 * Holds the start marker of a job input: a type value under @odata.type and a time kept as a raw
 * string.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutJobResponsePropertiesInputStart {
    @JsonProperty("@odata.type")
    private String odataType;
    /**
     * Not parsed into a time type, so its format is whatever the JSON carries. Callers that
     * compare times must parse it themselves.
     */
    private String time;

    public PutJobResponsePropertiesInputStart() {
    }

    public PutJobResponsePropertiesInputStart(String odataType, String time) {
        this.odataType = odataType;
        this.time = time;
    }

    public String getOdataType() {
        return odataType;
    }

    public void setOdataType(String odataType) {
        this.odataType = odataType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
