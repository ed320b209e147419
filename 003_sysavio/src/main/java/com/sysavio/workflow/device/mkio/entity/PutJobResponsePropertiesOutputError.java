/*
 * Holds a failed job output's error category, code and message as Jackson reads them from a job
 * reply; unknown fields are ignored, and null fields are omitted when written.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The error object of a failed job output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutJobResponsePropertiesOutputError {
    private String category;
    private String code;
    private String message;

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
