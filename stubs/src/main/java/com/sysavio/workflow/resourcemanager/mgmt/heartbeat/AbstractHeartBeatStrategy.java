/*
 * Stand-in for the workflow server's heartbeat strategy base class. The server sets the resource and
 * the strategy's configuration, runs the heartbeat command on its schedule (here: beat(), once a call)
 * and listens for the events it fires.
 */
package com.sysavio.workflow.resourcemanager.mgmt.heartbeat;

import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractHeartBeatStrategy {

    /** Told of every event the strategy fires. */
    public interface Listener {
        void heartBeat(boolean success, ResourceHeartBeatEvent event);
    }

    private Resource resource;
    private Map<String, String> configuration = new HashMap<String, String>();
    private Listener listener;
    private boolean stopped;

    public void init(Resource resource, Map<String, String> configuration, Listener listener) {
        this.resource = resource;
        this.configuration = configuration;
        this.listener = listener;
        this.stopped = false;
    }

    public Resource getResource() {
        return resource;
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }

    protected abstract Runnable getHeartBeatCommand();

    /** Runs the heartbeat command once, unless the monitor was stopped. */
    public synchronized void beat() {
        if (!stopped) {
            getHeartBeatCommand().run();
        }
    }

    public synchronized void stopHeartBeatMonitor() {
        stopped = true;
    }

    protected void fireHeartBeatSuccessEvent(ResourceHeartBeatEvent event) {
        if (listener != null) {
            listener.heartBeat(true, event);
        }
    }

    protected void fireHeartBeatFailureEvent(ResourceHeartBeatEvent event) {
        if (listener != null) {
            listener.heartBeat(false, event);
        }
    }
}
