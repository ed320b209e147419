/*
 * Holds a job's status, percentage, user data and error messages exactly as its caller sets them.
 * It classifies the status case-insensitively: "complete", "cancelled" and "error" count as
 * finished. Any other value, including null, counts as running.
 */
package com.sysavio.fabrix.client;

import java.util.List;

/**
 * The <code>JobStatus</code> class represents the current job status.
 */
public class JobStatus {

    private static final String COMPLETE_STATUS = "complete";
    private static final String CANCELLED_STATUS = "cancelled";
    private static final String ERROR_STATUS = "error";

    private String status;
    private String percentage;
    private String userData;
    private List<String> errorMessage = null;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getStatus() {
        return status;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getUserData() {
        return userData;
    }

    /**
     * A null or unrecognised status, such as "queued", yields true, because equalsIgnoreCase
     * returns false for each finished value.
     */
    public boolean isRunning() {
        return !CANCELLED_STATUS.equalsIgnoreCase(status) && !ERROR_STATUS.equalsIgnoreCase(status)
                && !COMPLETE_STATUS.equalsIgnoreCase(status);
    }

    public boolean isError() {
        return ERROR_STATUS.equalsIgnoreCase(status);
    }

    public List<String> getErrorMessages() {
        return errorMessage;
    }

    public void setErrorMessages(List<String> errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Joins the messages with newlines, so ["a", "b"] gives "a\nb". A null or empty list gives an
     * empty string rather than null.
     */
    public String getAllErrors() {
        if (errorMessage == null || errorMessage.size() == 0) return "";

        String result = errorMessage.get(0);
        for (int i = 1; i < errorMessage.size(); i++) {
            result += "\n" + errorMessage.get(i);
        }
        return result;
    }

    @Override
    public String toString() {
        return String.format("(status:%s, percentage:%s, user data:%s, error-message:%s)", status, percentage, userData,
                errorMessage);
    }
}
