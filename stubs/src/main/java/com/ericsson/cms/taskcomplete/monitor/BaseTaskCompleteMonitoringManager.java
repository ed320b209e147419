/*
 * Stand-in for the task-complete library's monitoring manager. initMonitor starts a single-thread
 * schedule that runs a fresh createTaskCompleteMonitorThread() right away and then every poll period
 * (counted from the end of the previous run; default 60 s); a failing run is logged and the schedule
 * goes on. initMonitor while running changes nothing; terminateMonitor stops the schedule (a run in
 * progress finishes) and a later initMonitor starts a new one. sendTaskCompleteMessage hands a
 * request message with the notification UID to the ICommandExecutor in the ServiceRegistry.
 */
package com.ericsson.cms.taskcomplete.monitor;

import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.MessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.command.ICommandExecutor;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public abstract class BaseTaskCompleteMonitoringManager<T> {
    private static final Logger logger = Logger.getLogger(BaseTaskCompleteMonitoringManager.class);

    private ITaskRegistry<T> taskRegistry;
    private Long pollingFrequencySeconds = 60L;
    private String monitorName;
    private String notificationMessageUID;
    private String connectionString;
    private String resourceName;
    private ScheduledExecutorService scheduler;

    protected abstract BaseTaskCompleteMonitor<T> createTaskCompleteMonitorThread();

    public synchronized void initMonitor() {
        if (scheduler != null) {
            return;
        }
        final String threadName = "task-complete-monitor-" + monitorName;
        ScheduledExecutorService newScheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        });
        try {
            // A null or non-positive period throws here and leaves the monitor stopped.
            newScheduler.scheduleWithFixedDelay(() -> {
                try {
                    createTaskCompleteMonitorThread().run();
                } catch (Throwable e) {
                    logger.error("Monitor run of " + monitorName + " failed", e);
                }
            }, 0, pollingFrequencySeconds, TimeUnit.SECONDS);
        } catch (RuntimeException e) {
            newScheduler.shutdown();
            throw e;
        }
        scheduler = newScheduler;
        logger.info(String.format("Monitor %s polls every %d s", monitorName, pollingFrequencySeconds));
    }

    public synchronized void terminateMonitor() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
            logger.info("Monitor " + monitorName + " terminated");
        }
    }

    public void sendTaskCompleteMessage(String requestKey, Map<String, Object> params) {
        WorkflowMessage message = new WorkflowMessage(new MessageUID(notificationMessageUID, monitorName),
                MessageType.request);
        message.setKey(requestKey);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            message.putValue(param.getKey(), param.getValue());
        }
        ICommandExecutor executor = (ICommandExecutor) ServiceRegistry.getDefault().lookup(ICommandExecutor.class);
        if (executor == null) {
            throw new IllegalStateException("No ICommandExecutor in the ServiceRegistry");
        }
        executor.execute(message);
    }

    public ITaskRegistry<T> getTaskRegistry() {
        return taskRegistry;
    }

    public void setTaskRegistry(ITaskRegistry<T> taskRegistry) {
        this.taskRegistry = taskRegistry;
    }

    public void setPollinqFrequencySeconds(Long pollingFrequencySeconds) {
        this.pollingFrequencySeconds = pollingFrequencySeconds;
    }

    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    public void setNotificationMessageUID(String notificationMessageUID) {
        this.notificationMessageUID = notificationMessageUID;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
