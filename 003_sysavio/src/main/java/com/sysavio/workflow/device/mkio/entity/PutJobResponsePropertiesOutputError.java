package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The error object of a failed job output. The service's details list is skipped.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutJobResponsePropertiesOutputError {
    private String category;
    private String code;
    private String message;
    private String retry;

    public PutJobResponsePropertiesOutputError() {
    }

    public PutJobResponsePropertiesOutputError(String category, String code, String message, String retry) {
        this.category = category;
        this.code = code;
        this.message = message;
        this.retry = retry;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRetry() {
        return retry;
    }

    public void setRetry(String retry) {
        this.retry = retry;
    }
}
