/* Stand-in for the workflow server's key based allocation: the same key always gets the same resource of a group. */
package com.sysavio.workflow.resourcemanager.mgmt.allocation;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DefaultKeyBasedAllocationStrategy {

    /** Picks among the group's resources, ordered by name, by the key's hash; null for an empty group. */
    public Resource allocateResource(ResourceGroup resourceGroup, String allocationKey) {
        List<Resource> resources = new ArrayList<Resource>(resourceGroup.getResources());
        if (resources.isEmpty()) {
            return null;
        }
        resources.sort(Comparator.comparing(Resource::getName));
        int hash = allocationKey == null ? 0 : allocationKey.hashCode();
        return resources.get(Math.floorMod(hash, resources.size()));
    }
}
