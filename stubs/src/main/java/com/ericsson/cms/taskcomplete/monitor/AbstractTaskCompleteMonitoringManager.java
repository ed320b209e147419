/* Stand-in for the task-complete library's abstract monitoring manager; the logic is in BaseTaskCompleteMonitoringManager. */
package com.ericsson.cms.taskcomplete.monitor;

public abstract class AbstractTaskCompleteMonitoringManager<T> extends BaseTaskCompleteMonitoringManager<T> {
}
