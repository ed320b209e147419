/*
 * Checks how JobStatus sorts encoder states into running, success and canceled using per-resource
 * lists from the properties file, with defaults used when a value is blank, and which states count
 * as bad. The helper varies only the state and the resource.
 */
package com.sysavio.workflow.device.envivio;

import static com.sysavio.workflow.device.envivio.EnvivioTestSupport.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class JobStatusTest {
    private static JobStatus status(String state, String resource) {
        return new JobStatus(state, 0, null, resource);
    }

    @After
    public void restore() throws Exception {
        restoreProperties();
    }

    @Test
    public void configuredListsReplaceTheDefaultsWhichApplyWhenBlank() throws Exception {
        // The global keys are blank, so resource y uses the defaults, while x's lists replace
        // them. The values are trimmed, so " transcoding , waiting" matches "waiting", and
        // "encoding" no longer counts as running for x.
        useProperties("running.status=\nsuccess.status=\ncancel.status=\n"
                + "x.running.status= transcoding , waiting\nx.success.status=complete\nx.cancel.status=aborted\n");
        assertTrue(status("waiting", "x").isRunning());
        assertFalse(status("encoding", "x").isRunning());
        assertTrue(status("complete", "x").isSuccess());
        assertFalse(status("done", "x").isSuccess());
        assertTrue(status("aborted", "x").isCanceled());
        assertTrue(status("encoding", "y").isRunning());
        // List matching is case-sensitive, so "Encoding" is not running.
        assertFalse(status("Encoding", "y").isRunning());
        assertTrue(status("done", "y").isSuccess());
        assertTrue(status("canceling", "y").isCanceled());
    }

    @Test
    public void badStateIsErrorInAnyCaseOrCanceledInEitherSpelling() {
        // error matches in any case and both spellings of canceled count, but "canceling" does not
        // count as bad.
        assertTrue(status("ERROR", "y").checkBadState());
        assertTrue(status("cancelled", "y").checkBadState());
        assertTrue(status("canceled", "y").checkBadState());
        assertFalse(status("canceling", "y").checkBadState());
    }
}
