/* Stand-in for the workflow server's resource: a device with its connection strings and connection counts. */
package com.sysavio.workflow.resourcemanager.entities;

import java.util.LinkedHashSet;
import java.util.Set;

public class Resource {
    private final String name;
    private final String connectionString;
    private final String heartbeatConnectionString;
    private final int maxConnections;
    private final int usedConnections;
    private final Set<ResourceGroup> resourceGroups = new LinkedHashSet<ResourceGroup>();

    public Resource(String name, String connectionString, String heartbeatConnectionString, int maxConnections,
            int usedConnections) {
        this.name = name;
        this.connectionString = connectionString;
        this.heartbeatConnectionString = heartbeatConnectionString;
        this.maxConnections = maxConnections;
        this.usedConnections = usedConnections;
    }

    public String getName() {
        return name;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public String getHeartbeatConnectionString() {
        return heartbeatConnectionString;
    }

    public int getRemainingConnections() {
        return maxConnections - usedConnections;
    }

    public Set<ResourceGroup> getResourceGroups() {
        return resourceGroups;
    }
}
