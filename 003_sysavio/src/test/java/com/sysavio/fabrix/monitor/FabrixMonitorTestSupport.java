/*
 * Shared setup for tests of the FabrixSoftDeleteCompletionMonitorManager singleton. reset() stops
 * any running monitor and removes every registered task. It also clears NOTIFICATIONS and
 * registers NOTIFICATIONS::add as the ICommandExecutor in the default ServiceRegistry, then
 * restores the original properties reader. Tests call reset() before and after each test, build
 * tasks with task() and request XML with message(). They can swap in properties with
 * useProperties() and wait for the monitor's output with awaitNotification().
 */
package com.sysavio.fabrix.monitor;

import com.ericsson.cms.prepack.common.ResourceConfigurationReader;
import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.sysavio.fabrix.monitor.entry.FabrixSoftDeleteCompletionTask;
import com.sysavio.fabrix.utils.FabrixProperties;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.ICommandExecutor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The monitor manager is a singleton: reset() stops its monitor, empties its registry and catches what it sends. */
public final class FabrixMonitorTestSupport {
    /** Messages the monitor handed to the server. */
    public static final List<WorkflowMessage> NOTIFICATIONS = new CopyOnWriteArrayList<>();
    /**
     * The confReader value found before the first useProperties, kept so restoreProperties can put
     * it back; null means there is nothing to restore.
     */
    private static Object shippedReader;

    private FabrixMonitorTestSupport() {
    }

    public static void reset() throws Exception {
        FabrixSoftDeleteCompletionMonitorManager manager = FabrixSoftDeleteCompletionMonitorManager.getInstance();
        manager.terminateMonitor();
        // Each entry from getAllEntries is removed one at a time, leaving the singleton's registry
        // empty for the next test.
        for (FabrixSoftDeleteCompletionTask task : registry().getAllEntries()) {
            registry().removeEntry(task);
        }
        NOTIFICATIONS.clear();
        // Registered after the clear, so whatever the monitor sends from now on lands in an empty
        // list.
        ServiceRegistry.getDefault().register(ICommandExecutor.class, NOTIFICATIONS::add);
        restoreProperties();
    }

    public static ITaskRegistry<FabrixSoftDeleteCompletionTask> registry() {
        return FabrixSoftDeleteCompletionMonitorManager.getInstance().getTaskRegistry();
    }

    /** A task for the ids on the given server, started at startTime (ms). */
    public static FabrixSoftDeleteCompletionTask task(String requestKey, long startTime, String url,
            String... ids) {
        FabrixSoftDeleteCompletionTask task = new FabrixSoftDeleteCompletionTask("test", requestKey, url);
        // Start times are in milliseconds since the epoch: tests pass small values such as 1 to 51
        // to make tasks old, and the current time to make them fresh.
        task.setStartTime(startTime);
        task.setExternalIds(List.of(ids));
        task.setResourceName("fabrix");
        return task;
    }

    /** The count-th notification, waiting up to 3 s for it. */
    public static WorkflowMessage awaitNotification(int count) throws InterruptedException {
        // Polls every 10 ms for at most 300 rounds, which is about 3 s. count is 1-based, so
        // awaitNotification(1) returns the first message.
        for (int i = 0; i < 300 && NOTIFICATIONS.size() < count; i++) {
            Thread.sleep(10);
        }
        if (NOTIFICATIONS.size() < count) {
            throw new AssertionError("notifications: " + NOTIFICATIONS.size() + ", expected " + count);
        }
        return NOTIFICATIONS.get(count - 1);
    }

    /** A request message; params are name/value pairs. */
    public static String message(String key, String... params) {
        // Like the adaptor tests' builder, but the key is chosen by the caller and the values are
        // plain strings only, appended without escaping.
        StringBuilder xml = new StringBuilder("<message uid=\"01\" name=\"n\" type=\"request\" key=\"" + key
                + "\" origin=\"test\">");
        for (int i = 0; i < params.length; i += 2) {
            xml.append("<param name=\"").append(params[i]).append("\">").append(params[i + 1]).append("</param>");
        }
        return xml.append("</message>").toString();
    }

    /** Points FabrixProperties at a file holding the given text until reset(). */
    public static void useProperties(String text) throws Exception {
        // Each call makes a new temporary folder; the file and folder are only marked for deletion
        // at JVM exit, not removed by reset().
        File folder = Files.createTempDirectory("fabrix-props").toFile();
        File file = new File(folder, "Fabrix.properties");
        Files.writeString(file.toPath(), text);
        file.deleteOnExit();
        folder.deleteOnExit();
        // confReader is a private static field of FabrixProperties, so it is reached through
        // reflection, and setAccessible is needed before get and set.
        Field reader = FabrixProperties.class.getDeclaredField("confReader");
        reader.setAccessible(true);
        // Only the first override saves the original, so a second useProperties still leaves the
        // shipped reader to be restored, not the first temporary one.
        if (shippedReader == null) {
            shippedReader = reader.get(null);
        }
        reader.set(null, new ResourceConfigurationReader(folder.getPath(), "Fabrix.properties"));
    }

    private static void restoreProperties() throws Exception {
        if (shippedReader != null) {
            Field reader = FabrixProperties.class.getDeclaredField("confReader");
            reader.setAccessible(true);
            reader.set(null, shippedReader);
            // Cleared so the next useProperties saves the reader afresh.
            shippedReader = null;
        }
    }
}
