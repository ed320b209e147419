/*
 * Runs the wait, delete and save-playout dispatchers against the FabrixTestSupport device, and
 * against short-lived local HTTP servers built by answering() that return a fixed XML reply the
 * device would not send. Soft deletes are checked in the task registry of the
 * FabrixSoftDeleteCompletionMonitorManager singleton. takeTask both finds a task and removes it,
 * so a found task is not left in the shared registry for later tests.
 */
package com.sysavio.fabrix.adaptor;

import static org.junit.Assert.*;

import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.fabrix.monitor.FabrixSoftDeleteCompletionMonitorManager;
import com.sysavio.fabrix.monitor.entry.FabrixSoftDeleteCompletionTask;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** Waits, deletes and playout files. */
public class AssetStateDispatchersTest extends FabrixTestSupport {

    private static ITaskRegistry<FabrixSoftDeleteCompletionTask> registry() {
        return FabrixSoftDeleteCompletionMonitorManager.getInstance().getTaskRegistry();
    }

    /** Removes and returns the registered task of the request key, or null. */
    private static FabrixSoftDeleteCompletionTask takeTask(String requestKey) {
        // Linear scan by request key; only the first matching task is removed, and the method
        // returns as soon as it has removed it.
        for (FabrixSoftDeleteCompletionTask task : registry().getAllEntries()) {
            if (requestKey.equals(task.getRequestKey())) {
                registry().removeEntry(task);
                return task;
            }
        }
        return null;
    }

    @Test
    public void waitForIngestCompleteAcksWhenReadyAndNacksWithTheLogTextWhenIngestFailed() throws Exception {
        createReady("I-1");
        // I-2 gets one existing layer and one missing one (/no/l2.ts), which the ingest wait below
        // expects to end as a failed ingest.
        send(CreateABRAssetDispatcher.class, "id", "I-2", "abr_layers", List.of(file("l1.ts"), "/no/l2.ts"));
        createReady("I-3");
        // The spaces and the trailing comma in "I-1, I-3," still produce an ack, so padded entries
        // and an empty last entry do not break the id list.
        assertEquals(MessageType.ack, send(WaitForIngestCompleteDispatcher.class, "externalAssetIds", "I-1, I-3,").getType());
        WorkflowMessage failed = send(WaitForIngestCompleteDispatcher.class, "externalAssetIds", "I-1,I-2");
        assertEquals(MessageType.nack, failed.getType());
        // The error ends with the failed id followed by the asset's log text, here the missing
        // file path.
        assertTrue(error(failed), error(failed).endsWith("id : I-2; missing file(s): /no/l2.ts"));
    }

    @Test
    public void waitForAssetExpectStateAcksWhenEveryAssetIsInTheState() throws Exception {
        createReady("E-1");
        createReady("E-2");
        // The padded " E-2 " still matches, so list entries are trimmed before the search.
        assertEquals(MessageType.ack, send(WaitForAssetExpectStateDispatcher.class,
                "externalAssetIdList", List.of("E-1", " E-2 "), "expectState", AssetState.READY).getType());
    }

    @Test
    public void deleteAssetsRemovesHardDeletedAssetsAndRegistersSoftDeletesWithTheMonitor() throws Exception {
        FabrixSoftDeleteCompletionMonitorManager.getInstance().terminateMonitor(); // a running monitor would take the task
        createReady("D-1");
        createReady("D-2");
        createReady("D-3");
        // deleteType "0" deletes hard: D-1 disappears from the device and no task is registered.
        // D-404 is unknown, and the ack shows that a 404 status for an asset is accepted.
        WorkflowMessage hard = send(DeleteAssetsDispatcher.class, "extIds", "D-1,D-404", "deleteType", "0");
        assertEquals(error(hard), MessageType.ack, hard.getType());
        assertEquals("true", hard.getPayload().getValue("result"));
        assertNull(device.getState("D-1"));
        assertNull(takeTask("key-1"));

        // With no deleteType, the assets are only marked DELETED, and one monitor task holding
        // both ids in request order is registered under the request key "key-1".
        WorkflowMessage soft = send(DeleteAssetsDispatcher.class, "extIds", "D-2,D-3");
        assertEquals(error(soft), MessageType.ack, soft.getType());
        assertEquals(AssetState.DELETED, device.getState("D-2"));
        assertEquals(AssetState.DELETED, device.getState("D-3"));
        FabrixSoftDeleteCompletionTask task = takeTask("key-1");
        assertEquals(List.of("D-2", "D-3"), task.getExternalIds());
        assertEquals("test", task.getOriginKey());
        assertEquals("fabrix", task.getResourceName());
        assertEquals(url, task.getRestClientUrl());
        // 86400000 ms is 24 hours (24 × 60 × 60 × 1000).
        assertEquals(86400000L, task.getMaxWaitThresold());
        assertEquals(MessageType.ack, send(WaitForAssetExpectStateDispatcher.class,
                "externalAssetIdList", List.of("D-2", "D-3"), "expectState", AssetState.DELETED).getType());
    }

    @Test
    public void aDeleteStatusOtherThan200Or404IsANackNamingTheAssetAndRegistersNothing() throws Exception {
        // Per-asset statuses 200, 409 and 404 arrive inside an HTTP 200 reply; only the 409 must
        // fail the request.
        HttpServer fabrix = answering(200, "<delete_assets_reply><assets><asset><id>X-1</id><status>200</status></asset>"
                + "<asset><id>X-2</id><status>409</status></asset><asset><id>X-3</id><status>404</status></asset></assets></delete_assets_reply>");
        try {
            WorkflowMessage reply = send(DeleteAssetsDispatcher.class, "fabrix", urlOf(fabrix),
                    message("extIds", "X-1,X-2,X-3", "deleteType", "1"));
            assertEquals(MessageType.nack, reply.getType());
            assertEquals("false", reply.getPayload().getValue("result"));
            assertEquals("Delete failed for Asset Id: X-2, Status code:409.", error(reply));
            // The soft delete (deleteType "1") registers no task when any asset fails.
            assertNull(takeTask("key-1"));
        } finally {
            // Stopping in finally, with no delay, frees the port even when an assertion fails.
            fabrix.stop(0);
        }
    }

    @Test
    public void anUnknownExpectStateIsANack() throws Exception {
        WorkflowMessage reply = send(WaitForAssetExpectStateDispatcher.class, "externalAssetIdList", List.of("E-1"), "expectState", "6");
        assertEquals(MessageType.nack, reply.getType());
        assertTrue(error(reply), error(reply).endsWith("Invalid asset state: 6"));
    }

    @Test
    public void noSearchResultPassesAStateWaitButNotAnIngestWaitAndMoreThan200FailBoth() throws Exception {
        // GONE was never created: an empty search result counts as reaching DELETED, but the
        // ingest wait treats it as not found.
        assertEquals(MessageType.ack, send(WaitForAssetExpectStateDispatcher.class,
                "externalAssetIdList", List.of("GONE"), "expectState", AssetState.DELETED).getType());
        WorkflowMessage ingest = send(WaitForIngestCompleteDispatcher.class, "externalAssetIds", "GONE");
        assertEquals(MessageType.nack, ingest.getType());
        assertTrue(error(ingest), error(ingest).endsWith("Couldn't find the asset by id:GONE"));

        // total_results is 201 while assets is empty, so the 200 limit is checked against the
        // reported total, not the number of returned assets; both dispatchers nack.
        HttpServer fabrix = answering(200, "<search_vod_assets_reply><total_results>201</total_results><assets/></search_vod_assets_reply>");
        try {
            WorkflowMessage state = send(WaitForAssetExpectStateDispatcher.class, "fabrix", urlOf(fabrix),
                    message("externalAssetIdList", List.of("MANY"), "expectState", AssetState.READY));
            ingest = send(WaitForIngestCompleteDispatcher.class, "fabrix", urlOf(fabrix), message("externalAssetIds", "MANY"));
            for (WorkflowMessage reply : new WorkflowMessage[] {state, ingest}) {
                assertEquals(MessageType.nack, reply.getType());
                assertTrue(error(reply), error(reply).contains("id:MANY exceed the limit:200"));
            }
        } finally {
            fabrix.stop(0);
        }
    }

    @Test
    public void savePlayoutFileWritesTheAssetsPlayoutFile() throws Exception {
        createReady("S-1");
        // The "out" directory does not exist yet; the ack shows it is created before writing.
        String path = tmp.getRoot() + "/out/S-1.m3u8";
        WorkflowMessage reply = send(SavePlayoutFileDispatcher.class, "url", device.getPlayoutUrl("S-1"), "filePath", path);
        assertEquals(error(reply), MessageType.ack, reply.getType());
        // The saved file equals the device's playout text exactly and names the absolute source
        // path.
        assertEquals(playout("S-1"), read(path));
        assertTrue(read(path).contains(new File(tmp.getRoot(), "S-1.ts").getPath()));
    }

    @Test
    public void anEmptyPlayoutBodyIsANackAndWritesNoFile() throws Exception {
        // S-2's source file does not exist, which leaves its playout body empty; the nack names
        // the URL, and no file is created.
        send(CreateCBRAssetDispatcher.class, "id", "S-2", "filename", "/no/s2.ts");
        String path = tmp.getRoot() + "/out/S-2.m3u8";
        WorkflowMessage reply = send(SavePlayoutFileDispatcher.class, "url", device.getPlayoutUrl("S-2"), "filePath", path);
        assertEquals(MessageType.nack, reply.getType());
        assertTrue(error(reply), error(reply).endsWith("unable to retrieve playoutFile with URL " + device.getPlayoutUrl("S-2")));
        assertFalse(new File(path).exists());
    }
}
