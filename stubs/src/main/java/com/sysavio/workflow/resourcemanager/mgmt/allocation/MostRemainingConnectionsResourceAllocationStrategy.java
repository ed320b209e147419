/* Stand-in for the workflow server's allocation by free connections: the resource with the most left. */
package com.sysavio.workflow.resourcemanager.mgmt.allocation;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

public class MostRemainingConnectionsResourceAllocationStrategy {

    /** The first resource with the most remaining connections; null for an empty group. */
    public Resource allocateResource(ResourceGroup resourceGroup) {
        Resource best = null;
        for (Resource resource : resourceGroup.getResources()) {
            if (best == null || resource.getRemainingConnections() > best.getRemainingConnections()) {
                best = resource;
            }
        }
        return best;
    }
}
