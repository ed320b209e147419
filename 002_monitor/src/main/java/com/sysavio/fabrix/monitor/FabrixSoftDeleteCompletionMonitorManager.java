/*
 * Holds one eagerly created manager shared through getInstance and, when the base manager asks for
 * a monitor thread, builds a FabrixSoftDeleteCompletionMonitor bound to itself; that monitor
 * relies on this manager for its connection settings and for sending task-complete messages.
 */
package com.sysavio.fabrix.monitor;

import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitor;
import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitoringManager;
import com.sysavio.fabrix.monitor.entry.FabrixSoftDeleteCompletionTask;

public class FabrixSoftDeleteCompletionMonitorManager extends BaseTaskCompleteMonitoringManager<FabrixSoftDeleteCompletionTask> {

	private static FabrixSoftDeleteCompletionMonitorManager monitorManager = new FabrixSoftDeleteCompletionMonitorManager();

	/**
	 * Get singleton instance of Monitor Manager
	 * 
	 * @return monitorManager instance
	 */
	public synchronized static FabrixSoftDeleteCompletionMonitorManager getInstance() {
		return monitorManager;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitoringManager#createTaskCompleteMonitorThread()
	 */
	@Override
	protected BaseTaskCompleteMonitor<FabrixSoftDeleteCompletionTask> createTaskCompleteMonitorThread() {
		return new FabrixSoftDeleteCompletionMonitor(this);
	}

}
