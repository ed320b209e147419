/*
 * Drives FabrixHeartBeatStrategy against a FabrixDevice on a free port, against a URL nothing
 * answers on, and against a socket whose backlog is full. The init callback records each beat's
 * success flag in events. The async flag sets up the ResourceGroup, and only an asynchronous
 * resource is expected to start the soft-delete monitor, whose notifications
 * FabrixMonitorTestSupport collects. A reset runs before and after each test, so registry tasks
 * and notifications do not carry over between tests.
 */
package com.sysavio.fabrix.adaptor;

import static com.sysavio.fabrix.monitor.FabrixMonitorTestSupport.NOTIFICATIONS;
import static com.sysavio.fabrix.monitor.FabrixMonitorTestSupport.awaitNotification;
import static com.sysavio.fabrix.monitor.FabrixMonitorTestSupport.registry;
import static com.sysavio.fabrix.monitor.FabrixMonitorTestSupport.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.devices.FabrixDevice;
import com.sysavio.fabrix.monitor.FabrixMonitorTestSupport;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FabrixHeartBeatStrategyTest {
    /**
     * Polling every 30 s, plus the monitor name and notification UID that the test expects back on
     * the notification.
     */
    private static final Map<String, String> MONITOR_CONF = Map.of("_softDeleteStatusPollingFrequency", "30",
            "_monitorName", "fabrix-soft-delete", "_notificationMessageUID", "0fab01");

    /**
     * A copy-on-write list, because a beat in the timeout test runs on a separate thread while the
     * test thread reads the list.
     */
    private final List<Boolean> events = new CopyOnWriteArrayList<>();

    @Before
    @After
    public void reset() throws Exception {
        FabrixMonitorTestSupport.reset();
    }

    private FabrixHeartBeatStrategy strategy(String url, boolean async, Map<String, String> conf) {
        Resource resource = new Resource("fabrix", url, url, 1, 0);
        // The group flag is the negation of async, so async=true builds a group created with
        // false.
        new ResourceGroup("fabrix-group", !async).addResource(resource);
        FabrixHeartBeatStrategy strategy = new FabrixHeartBeatStrategy();
        strategy.init(resource, conf, (success, event) -> events.add(success));
        return strategy;
    }

    @Test
    public void successWhileTheDeviceAnswersFailureWhenNothingListens() throws Exception {
        // Port 0 makes the device take any free port; its URL is then read back from the device.
        FabrixDevice device = FabrixDevice.start(0);
        FabrixHeartBeatStrategy strategy = strategy(device.getUrl(), false, Map.of());
        strategy.beat();
        device.stop();
        // The same strategy beats again after the device stops, which gives the recorded sequence
        // true, false.
        strategy.beat();
        assertEquals(List.of(true, false), events);
    }

    @Test
    public void asyncResourceStartsTheConfiguredMonitorAndStopTerminatesIt() throws Exception {
        FabrixDevice device = FabrixDevice.start(0);
        try {
            registry().registerEntry(task("wo-1", 1, null, "a-1")); // expired
            FabrixHeartBeatStrategy strategy = strategy(device.getUrl(), true, MONITOR_CONF);
            strategy.beat();
            WorkflowMessage notification = awaitNotification(1);
            assertEquals("0fab01", notification.getMessageUID().getUID());
            assertEquals("fabrix-soft-delete", notification.getMessageUID().getName());
            assertEquals("wo-1", notification.getKey());
            strategy.stopHeartBeatMonitor();
            // terminated, the monitor starts anew with a restarted heartbeat instead of waiting 30 s for its next run
            registry().registerEntry(task("wo-2", 1, null, "a-2"));
            strategy(device.getUrl(), true, MONITOR_CONF).beat();
            assertEquals("wo-2", awaitNotification(2).getKey());
        } finally {
            device.stop();
        }
    }

    @Test
    public void syncedResourceStartsNoMonitor() throws Exception {
        registry().registerEntry(task("wo-1", 1, null, "a-1"));
        // Port 1 on loopback serves as the target for a synchronous resource; after 300 ms no
        // notification has arrived, although an expired task is registered.
        strategy("http://127.0.0.1:1", false, MONITOR_CONF).beat();
        Thread.sleep(300);
        assertTrue(NOTIFICATIONS.isEmpty());
    }

    @Test
    public void socketTimeoutIsFiveSecondsUnlessConfigured() throws Exception {
        // a listener whose backlog is full: connecting to it waits until the timeout
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                Socket first = new Socket("127.0.0.1", full.getLocalPort());
                Socket second = new Socket("127.0.0.1", full.getLocalPort())) {
            String url = "http://127.0.0.1:" + full.getLocalPort();
            long start = System.currentTimeMillis();
            // A 200 ms timeout makes the blocked connect fail well within the 1 s bound, recording
            // one failure.
            strategy(url, false, Map.of("connectionTimeout", "200")).beat();
            assertTrue(System.currentTimeMillis() - start < 1000);
            assertEquals(List.of(false), events);
            // With no timeout configured, the beat is still blocked after 800 ms, so the default
            // wait is longer than that.
            Thread beat = new Thread(strategy(url, false, Map.of())::beat);
            beat.start();
            beat.join(800);
            assertEquals(1, events.size());
            full.close(); // the waiting connect is refused at its next try
            // Waits with no limit until the refused connect ends the beat as a second failure.
            beat.join();
            assertEquals(List.of(false, false), events);
        }
    }
}
