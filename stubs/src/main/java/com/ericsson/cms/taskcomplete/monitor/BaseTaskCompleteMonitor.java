/* Stand-in for the task-complete library's monitor: one run over the tasks of its manager's registry. */
package com.ericsson.cms.taskcomplete.monitor;

import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;

public abstract class BaseTaskCompleteMonitor<T> implements Runnable {
    private BaseTaskCompleteMonitoringManager<T> monitorManager;

    /** For monitors that reach their manager themselves; getTaskRegistry/getMonitorManager then fail. */
    public BaseTaskCompleteMonitor() {
    }

    public BaseTaskCompleteMonitor(BaseTaskCompleteMonitoringManager<T> monitorManager) {
        this.monitorManager = monitorManager;
    }

    public BaseTaskCompleteMonitoringManager<T> getMonitorManager() {
        if (monitorManager == null) {
            throw new IllegalStateException("This monitor was built without a manager");
        }
        return monitorManager;
    }

    public ITaskRegistry<T> getTaskRegistry() {
        return getMonitorManager().getTaskRegistry();
    }
}
