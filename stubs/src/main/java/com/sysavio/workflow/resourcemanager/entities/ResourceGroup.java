/* Stand-in for the workflow server's resource group: resources that serve the same kind of work. */
package com.sysavio.workflow.resourcemanager.entities;

import java.util.ArrayList;
import java.util.List;

public class ResourceGroup {
    private final String name;
    private final boolean internallyAcquired;
    private final List<Resource> resources = new ArrayList<Resource>();

    public ResourceGroup(String name, boolean internallyAcquired) {
        this.name = name;
        this.internallyAcquired = internallyAcquired;
    }

    public String getName() {
        return name;
    }

    public boolean isInternallyAcquired() {
        return internallyAcquired;
    }

    public List<Resource> getResources() {
        return resources;
    }

    /** Adds the resource to this group and the group to the resource. */
    public void addResource(Resource resource) {
        resources.add(resource);
        resource.getResourceGroups().add(this);
    }
}
