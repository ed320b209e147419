package com.sysavio.workflow.device.envivio.client;

/**
 * Outcome of one Envivio REST call: whether the status was 2xx, and the body text ("" for a 204).
 */
public class EnvivioResponse {
    private Boolean result;
    private String message;

    public EnvivioResponse(Boolean result, String message) {
        this.result = result;
        this.message = message;
    }

    public Boolean getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
