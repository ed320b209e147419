/*
 * Runs InitializeContextAction and ResetJobPriorityAction on a jBPM process instance built in
 * memory. The init action runs twice, with the priority lowered between runs. It must keep the
 * first run's priority in oldJobPriority and copy the resource recorded for the root token into
 * two context variables. The reset action then restores the saved priority on the process.
 */
package com.sysavio.fabrix.adaptor.action;

import static org.junit.Assert.assertEquals;

import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.WorkflowProcess;

import org.jbpm.context.def.ContextDefinition;
import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ExecutionContext;
import org.junit.Test;

public class InitializeContextActionTest {
    @Test
    public void keepsPriorityAndAllocatedResourceAndResetRestoresThePriority() throws Exception {
        ProcessDefinition definition = new ProcessDefinition("work-order");
        // Without a ContextDefinition, getContextInstance has no context to hold variables.
        definition.addDefinition(new ContextDefinition());
        WorkflowProcess workOrder = new WorkflowProcess(definition);
        workOrder.setPriority(ProcessPriority.HIGH);
        ContextInstance context = workOrder.getContextInstance();
        long tokenId = workOrder.getRootToken().getId();
        // The transient variable is keyed by the root token's id; the action copies its value into
        // "resource" and into "_resource_host_" plus that id.
        context.setTransientVariable("_allocated_resource_" + tokenId, "fabrix-2");
        new InitializeContextAction().execute(new ExecutionContext(workOrder.getRootToken()));
        workOrder.setPriority(ProcessPriority.LOW);
        // Second run after the change to LOW; oldJobPriority still reads HIGH, so a repeat run
        // does not overwrite the saved priority.
        new InitializeContextAction().execute(new ExecutionContext(workOrder.getRootToken()));
        assertEquals("HIGH", context.getVariable("oldJobPriority"));
        assertEquals("fabrix-2", context.getVariable("resource"));
        assertEquals("fabrix-2", context.getVariable("_resource_host_" + tokenId));
        new ResetJobPriorityAction().execute(new ExecutionContext(workOrder.getRootToken()));
        assertEquals(ProcessPriority.HIGH, workOrder.getPriority());
    }
}
