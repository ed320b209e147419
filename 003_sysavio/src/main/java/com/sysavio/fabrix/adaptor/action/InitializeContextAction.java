/*
 * Prepares jBPM process variables before a work order runs. It saves the process's current
 * priority once under "oldJobPriority", which ResetJobPriorityAction later reads to restore it. It
 * copies any per-token transient allocated resource into "resource". It then mirrors "resource"
 * into a per-token "_resource_host_<tokenId>" variable.
 */
package com.sysavio.fabrix.adaptor.action;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.core.WorkflowProcess;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class InitializeContextAction implements ActionHandler {

    private static final long serialVersionUID = 7758619443590596779L;

    private static final String OLD_JOB_PRIORITY = "oldJobPriority";
    private static final String RESOURCE = "resource";
    private Logger logger = new TitleWoContextLogger(Logger.getLogger(InitializeContextAction.class));

    @Override
    public void execute(ExecutionContext context) throws Exception {
        String oldJobPriority = (String) context.getVariable(OLD_JOB_PRIORITY);
        // The priority is saved only when nothing non-blank is stored yet, so running this action
        // again keeps the first saved priority rather than one raised in between.
        if (oldJobPriority == null || oldJobPriority.trim().equals("")) {
            WorkflowProcess process = (WorkflowProcess) context.getToken().getProcessInstance();

            context.setVariable(OLD_JOB_PRIORITY, process.getPriority().toString());
        }

        // The transient variable name includes the token id, so each token sees only its own
        // allocation, for example "_allocated_resource_42" for token 42.
        String systemAllocatedResourceVariable = "_allocated_resource_" + context.getToken().getId();
        String systemAllocatedResource = (String) context.getProcessInstance().getContextInstance()
                .getTransientVariable(systemAllocatedResourceVariable);
        logger.debug("Allocated resource for work order [" + context.getToken().getId() + "] = " + systemAllocatedResource);
        // A null or blank allocation leaves any existing "resource" value untouched.
        if (null != systemAllocatedResource && !systemAllocatedResource.trim().equals("")) {
            context.setVariable(RESOURCE, systemAllocatedResource);
        }

        String resourceHostVariable = "_resource_host_" + context.getToken().getId();
        // This copies whatever "resource" holds at this point, which is null if it was never set
        // and no allocation was found.
        context.setVariable(resourceHostVariable, context.getVariable(RESOURCE));
    }
}
