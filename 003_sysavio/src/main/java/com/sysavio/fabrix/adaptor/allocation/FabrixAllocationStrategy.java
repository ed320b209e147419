/*
 * Chooses a resource from a resource group in two ways. With an allocation key, it delegates to
 * the inherited key-based strategy and logs the chosen resource's name. Without a key, it hands
 * the group to a MostRemainingConnectionsResourceAllocationStrategy.
 */
package com.sysavio.fabrix.adaptor.allocation;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.DefaultKeyBasedAllocationStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.MostRemainingConnectionsResourceAllocationStrategy;

import org.apache.log4j.Logger;

public class FabrixAllocationStrategy extends DefaultKeyBasedAllocationStrategy {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(FabrixAllocationStrategy.class));

    @Override
    public Resource allocateResource(ResourceGroup resourceGroup, String allocationKey) {
        logger.debug("Trying to allocate Fabrix resource in group " + resourceGroup.getName()
                + " for allocation key: " + allocationKey);

        final Resource result = super.allocateResource(resourceGroup, allocationKey);
        // getName() is called on the inherited result before returning, so a null result raises a
        // NullPointerException here instead of reaching the caller.
        logger.debug("Allocating Elemental resource: " + result.getName());
        return result;
    }

    public Resource allocateResource(ResourceGroup resourceGroup) {
        logger.debug("Allocating an Fabrix resource using MostRemainingConnectionsResourceAllocationStrategy");
        // A new strategy instance is built on each call, so nothing is carried between keyless
        // allocations.
        return new MostRemainingConnectionsResourceAllocationStrategy().allocateResource(resourceGroup);
    }

}
