/*
 * Lazily creates one manager per class loader, binds it to a soft-delete task registry, and makes
 * the base manager create FabrixSoftDeleteCompletionMonitor instances as its monitor threads; each
 * monitor then fetches this same instance through getInstance.
 */
package com.sysavio.fabrix.monitor;

import com.ericsson.cms.taskcomplete.monitor.AbstractTaskCompleteMonitoringManager;
import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitor;
import com.sysavio.fabrix.monitor.entry.FabrixSoftDeleteCompletionTask;

public class FabrixSoftDeleteCompletionMonitorManager
        extends
        AbstractTaskCompleteMonitoringManager<FabrixSoftDeleteCompletionTask> {

    private static FabrixSoftDeleteCompletionMonitorManager monitorManager;

    private FabrixSoftDeleteCompletionMonitorManager() {
        this.setTaskRegistry(new FabrixSoftDeleteTaskRegistryImpl());
    }

    /**
     * Synchronized so concurrent first calls cannot create two managers with separate registries.
     */
    public static synchronized FabrixSoftDeleteCompletionMonitorManager getInstance() {
        if (monitorManager == null) {
            monitorManager = new FabrixSoftDeleteCompletionMonitorManager();
        }

        return monitorManager;
    }

    @Override
    protected BaseTaskCompleteMonitor<FabrixSoftDeleteCompletionTask> createTaskCompleteMonitorThread() {
        return new FabrixSoftDeleteCompletionMonitor();
    }

}
