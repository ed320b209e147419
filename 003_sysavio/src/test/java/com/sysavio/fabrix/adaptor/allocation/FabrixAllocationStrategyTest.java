/*
 * Checks FabrixAllocationStrategy on a group of three resources. For each key, a fresh strategy
 * returns a member of the group, and another fresh strategy returns the same instance for that
 * key. Without a key it must choose fabrix-2.
 */
package com.sysavio.fabrix.adaptor.allocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import org.junit.Test;

public class FabrixAllocationStrategyTest {
    @Test
    public void aKeyKeepsItsResourceWithoutOneTheMostFreeConnectionsWin() {
        ResourceGroup group = new ResourceGroup("fabrix", true);
        group.addResource(new Resource("fabrix-1", "", "", 4, 3));
        // The expected keyless choice, fabrix-2, is the only resource whose last number is 0.
        group.addResource(new Resource("fabrix-2", "", "", 4, 0));
        group.addResource(new Resource("fabrix-3", "", "", 8, 7));
        for (String key : new String[] {"wo-1", "wo-2", "wo-3"}) {
            Resource chosen = new FabrixAllocationStrategy().allocateResource(group, key);
            assertTrue(group.getResources().contains(chosen));
            // A second, new strategy object gives the identical instance, so the key's assignment
            // outlives the strategy that made it.
            assertSame(chosen, new FabrixAllocationStrategy().allocateResource(group, key));
        }
        assertEquals("fabrix-2", new FabrixAllocationStrategy().allocateResource(group).getName());
    }
}
