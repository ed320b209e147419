/*
 * Restores the process priority that InitializeContextAction saved under "oldJobPriority". It does
 * nothing when that variable is missing or blank.
 */
package com.sysavio.fabrix.adaptor.action;

import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.WorkflowProcess;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class ResetJobPriorityAction
        implements ActionHandler {

    private static final long serialVersionUID = 5977484965842246287L;

    private static final String OLD_JOB_PRIORITY = "oldJobPriority";

    public void execute(ExecutionContext context)
            throws Exception {
        String oldJobPriority = (String) context.getVariable(OLD_JOB_PRIORITY);
        if (oldJobPriority != null && !oldJobPriority.trim().equals("")) {
            WorkflowProcess process = (WorkflowProcess) context.getToken().getProcessInstance();
            // The stored string was written from getPriority().toString(), and valueOf turns that
            // text back into a ProcessPriority.
            process.setPriority(ProcessPriority.valueOf(oldJobPriority));
        }
    }
}
