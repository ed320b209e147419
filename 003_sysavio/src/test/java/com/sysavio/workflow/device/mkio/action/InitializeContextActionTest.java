/*
 * Tests InitializeContextAction on a bare jBPM process that has a context definition and HIGH
 * priority, running the action through an execution context on the root token. One test runs the
 * action twice, lowering the priority between runs, and checks which variables the context ends
 * with. The other stores a non-text value in a variable and expects an ActionException.
 */
package com.sysavio.workflow.device.mkio.action;

import static org.junit.Assert.assertEquals;

import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.exe.ActionException;

import org.jbpm.context.def.ContextDefinition;
import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ExecutionContext;
import org.junit.Test;

public class InitializeContextActionTest {

    /**
     * The ContextDefinition gives the process the context instance that the action and the asserts
     * use.
     */
    private static WorkflowProcess workOrder() {
        ProcessDefinition definition = new ProcessDefinition("work-order");
        definition.addDefinition(new ContextDefinition());
        WorkflowProcess process = new WorkflowProcess(definition);
        process.setPriority(ProcessPriority.HIGH);
        return process;
    }

    private static void run(WorkflowProcess process) throws Exception {
        new InitializeContextAction().execute(new ExecutionContext(process.getRootToken()));
    }

    @Test
    public void keepsFirstPriorityTakesAllocatedResourceAndDefaultsIds() throws Exception {
        WorkflowProcess process = workOrder();
        ContextInstance context = process.getContextInstance();
        long token = process.getRootToken().getId();
        // Transient input keyed by the root token id; the asserts expect it copied into "resource"
        // and "_resource_host_<id>".
        context.setTransientVariable("_allocated_resource_" + token, "mkio-2");
        context.setVariable("taskId", "t-1");
        run(process);
        // Second run with LOW: oldJobPriority must still read HIGH, so the first run's value is
        // kept.
        process.setPriority(ProcessPriority.LOW);
        run(process);
        assertEquals("HIGH", context.getVariable("oldJobPriority"));
        assertEquals("mkio-2", context.getVariable("resource"));
        assertEquals("mkio-2", context.getVariable("_resource_host_" + token));
        assertEquals("t-1", context.getVariable("taskId"));
        // profilerId was never set and must end as the empty string.
        assertEquals("", context.getVariable("profilerId"));
    }

    @Test(expected = ActionException.class)
    public void aVariableThatIsNotTextEndsInActionException() throws Exception {
        WorkflowProcess process = workOrder();
        // An Integer where text is expected.
        process.getContextInstance().setVariable("profilerId", Integer.valueOf(7));
        run(process);
    }
}
