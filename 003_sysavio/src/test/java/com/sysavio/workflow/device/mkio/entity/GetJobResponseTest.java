/*
 * Checks how GetJobResponse turns a job's state text into its four state flags, ignoring case.
 */
package com.sysavio.workflow.device.mkio.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GetJobResponseTest {

    /** isRunning, isSuccess, isBadState, isCanceled as a string of 0/1. */
    private static String states(GetJobResponse job) {
        // Digit order is running, success, bad state, canceled; for example "Error" gives "0010".
        return (job.isRunning() ? "1" : "0") + (job.isSuccess() ? "1" : "0") + (job.isBadState() ? "1" : "0")
                + (job.isCanceled() ? "1" : "0");
    }

    private static GetJobResponse job(String state) {
        GetJobResponseProperties properties = new GetJobResponseProperties();
        properties.setState(state);
        return new GetJobResponse("j", "id", properties);
    }

    @Test
    public void statesAreReadIgnoringCase() {
        // Each of these four states in mixed case counts as running and sets no other flag.
        for (String running : new String[] {"Queued", "scheduled", "PROCESSING", "Canceling"}) {
            assertEquals(running, "1000", states(job(running)));
        }
        assertEquals("0100", states(job("finished")));
        assertEquals("0010", states(job("Error")));
        assertEquals("0001", states(job("CANCELED")));
        // An unknown state, a null state and a job built with no properties all set no flag.
        assertEquals("0000", states(job("Unknown")));
        assertEquals("0000", states(job(null)));
        assertEquals("0000", states(new GetJobResponse()));
    }
}
