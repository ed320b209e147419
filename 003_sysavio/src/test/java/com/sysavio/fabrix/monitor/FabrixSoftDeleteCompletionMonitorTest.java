/*
 * Tests the soft-delete completion monitor against a FabrixDevice on a free port, and in some
 * cases against an unreachable URL or a server with one fixed reply. A soft delete sent through
 * DeleteAssetsDispatcher leaves a task that a later monitor run reports, and tests also register
 * tasks directly. Each run either reports a task, sending a notification with its request key and
 * an expired flag and dropping it, or leaves it registered. reset() before and after each test
 * stops the manager's registry, running monitor and properties from leaking between tests.
 */
package com.sysavio.fabrix.monitor;

import static com.sysavio.fabrix.adaptor.FabrixTestSupport.answering;
import static com.sysavio.fabrix.monitor.FabrixMonitorTestSupport.NOTIFICATIONS;
import static com.sysavio.fabrix.monitor.FabrixMonitorTestSupport.awaitNotification;
import static com.sysavio.fabrix.monitor.FabrixMonitorTestSupport.message;
import static com.sysavio.fabrix.monitor.FabrixMonitorTestSupport.registry;
import static com.sysavio.fabrix.monitor.FabrixMonitorTestSupport.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sysavio.devices.FabrixDevice;
import com.sysavio.fabrix.adaptor.CreateCBRAssetDispatcher;
import com.sysavio.fabrix.adaptor.DeleteAssetsDispatcher;
import com.sysavio.fabrix.client.FabrixClient;
import com.sysavio.fabrix.monitor.entry.FabrixSoftDeleteCompletionTask;
import com.sysavio.workflow.adaptor.conf.DispatcherConfiguration;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FabrixSoftDeleteCompletionMonitorTest {
    /** Never contacted: a task that searches it fails. */
    private static final String NO_SERVER = "http://127.0.0.1:1";

    private FabrixDevice device;

    @Before
    public void setUp() throws Exception {
        FabrixMonitorTestSupport.reset();
        device = FabrixDevice.start(0);
    }

    @After
    public void tearDown() throws Exception {
        device.stop();
        FabrixMonitorTestSupport.reset();
    }

    private void create(String id) throws Exception {
        // Each created asset gets its own media file, removed only at JVM exit.
        File file = File.createTempFile("fabrix-asset", ".ts");
        file.deleteOnExit();
        // The reply is discarded, so a failed create shows up only as a later missing
        // notification.
        new CreateCBRAssetDispatcher(new DispatcherConfiguration(Map.of()), new HTTPDevice("fabrix", device.getUrl()))
                .send(new HTTPMessage(new HTTPPayload(message("wo-c", "id", id, "filename", file.getPath()))));
    }

    private void softDelete(String resource, String key, String ids) throws Exception {
        // The resource name is passed through; the expiry test uses "fabrix-x", whose wait-time
        // key it sets in the properties.
        new DeleteAssetsDispatcher(new DispatcherConfiguration(Map.of()), new HTTPDevice(resource, device.getUrl()))
                .send(new HTTPMessage(new HTTPPayload(message(key, "extIds", ids, "deleteType", "1"))));
    }

    @Test
    public void runningMonitorReportsSoftDeletedAssetsAndDropsTheTask() throws Exception {
        create("a-1");
        create("a-2");
        softDelete("fabrix", "wo-7", "a-1,a-2");
        FabrixSoftDeleteCompletionMonitorManager manager = FabrixSoftDeleteCompletionMonitorManager.getInstance();
        // This UID comes back on the notification message.
        manager.setNotificationMessageUID("0fab01");
        // A one-second poll fits within the roughly 3 s that awaitNotification waits.
        manager.setPollinqFrequencySeconds(1L);
        // Starts the polling monitor; the reset() in tearDown terminates it.
        manager.initMonitor();
        WorkflowMessage notification = awaitNotification(1);
        assertEquals("0fab01", notification.getMessageUID().getUID());
        assertEquals("wo-7", notification.getKey());
        assertEquals(Boolean.FALSE, notification.getParameterValue("expired"));
        assertTrue(registry().getAllEntries().isEmpty());
    }

    @Test
    public void taskPastTheResourceThresholdIsReportedExpiredWithoutASearch() throws Exception {
        // The wait time for resource fabrix-x is 0, so its task is past its threshold as soon as
        // any time has passed.
        FabrixMonitorTestSupport.useProperties("client.retry.max=1\nfabrix-x.soft.delete.maximun.wait.time=0\n");
        create("a-1");
        softDelete("fabrix-x", "wo-8", "a-1");
        // With the device stopped, any search would fail, so a notification arriving anyway shows
        // the expired task was reported without contacting the server.
        device.stop();
        // Makes the current time strictly later than the task's start, beyond the threshold of 0.
        Thread.sleep(5);
        // run() is called directly on the test thread, with no polling monitor started.
        new FabrixSoftDeleteCompletionMonitor().run();
        assertEquals("wo-8", awaitNotification(1).getKey());
        assertEquals(Boolean.TRUE, NOTIFICATIONS.get(0).getParameterValue("expired"));
        assertTrue(registry().getAllEntries().isEmpty());
    }

    @Test
    public void runReportsTheFiftyOldestTasksFirst() throws Exception {
        for (int i = 51; i >= 1; i--) {
            // Registered from 51 down to 1 with start time i ms, so registration order is the
            // reverse of age; NO_SERVER would fail any search.
            registry().registerEntry(task("wo-" + i, i, NO_SERVER, "a-" + i)); // started in 1970: expired
        }
        new FabrixSoftDeleteCompletionMonitor().run();
        // A single run reports exactly 50 tasks, smallest start time first, and leaves wo-51 for a
        // later run.
        assertEquals(IntStream.rangeClosed(1, 50).mapToObj(i -> "wo-" + i).collect(Collectors.toList()),
                NOTIFICATIONS.stream().map(WorkflowMessage::getKey).collect(Collectors.toList()));
        assertEquals("wo-51", registry().getAllEntries().get(0).getRequestKey());
    }

    @Test
    public void taskWhoseAssetsAreNotYetDeletedStaysRegistered() throws Exception {
        create("a-1");
        create("a-2");
        // Only a-1 is deleted; a-2 stays on the device, so the task covering both must not be
        // reported yet.
        new FabrixClient("fabrix", device.getUrl()).deleteAssets(List.of("a-1"), 1);
        // Started now, so the task is not past any wait threshold.
        registry().registerEntry(task("wo-1", System.currentTimeMillis(), device.getUrl(), "a-1", "a-2"));
        new FabrixSoftDeleteCompletionMonitor().run();
        assertTrue(NOTIFICATIONS.isEmpty());
        assertEquals(1, registry().getAllEntries().size());
    }

    @Test
    public void tooManySearchResultsEndTheRunAndKeepItsTasks() throws Exception {
        // Every search gets total_results 201, which the monitor treats as too many, since this
        // run reports nothing and keeps its tasks.
        HttpServer fabrix = answering(200,
                "<search_vod_assets_reply><total_results>201</total_results></search_vod_assets_reply>");
        try {
            long now = System.currentTimeMillis();
            // wo-1 is older than wo-2, so its search comes first.
            registry().registerEntry(task("wo-1", now - 2000, "http://127.0.0.1:" + fabrix.getAddress().getPort(), "a-*"));
            FabrixSoftDeleteCompletionTask expired = task("wo-2", now - 1000, NO_SERVER, "b-1");
            expired.setMaxWaitThresold(0); // would be reported next, without a search
            registry().registerEntry(expired);
            new FabrixSoftDeleteCompletionMonitor().run();
            // Not even the expired wo-2 is reported, so the run stops at wo-1's search instead of
            // moving on, and both tasks stay registered.
            assertTrue(NOTIFICATIONS.isEmpty());
            assertEquals(2, registry().getAllEntries().size());
        } finally {
            // stop(0) shuts the server down without waiting for exchanges in progress.
            fabrix.stop(0);
        }
    }
}
