/*
 * Prepares the workflow variables a job needs before it runs. If oldJobPriority is blank, it is
 * filled from the process priority. A resource allocated to this token is copied into resource,
 * and whatever resource then holds is mirrored into a per-token host variable. Null taskId and
 * profilerId become empty strings.
 */
package com.sysavio.workflow.device.envivio.action;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.core.WorkflowProcess;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * This action will initialize all the needed context values that can get set
 * later, like task id, profiler id etc.
 */
public class InitializeContextAction implements ActionHandler {

	private static final long serialVersionUID = 7758619443590596779L;

	private static final String TASK_ID = "taskId";

	private static final String PROFILER_ID = "profilerId";

	private static final String OLD_JOB_PRIORITY = "oldJobPriority";

	private static final String RESOURCE = "resource";

	private Logger logger = new TitleWoContextLogger(Logger.getLogger(InitializeContextAction.class));

	@Override
	public void execute(ExecutionContext context) throws Exception {
		String oldJobPriority = (String) context.getVariable(OLD_JOB_PRIORITY);
		// A non-blank value is kept, so a priority saved by an earlier pass is not overwritten by
		// the current one.
		if ((oldJobPriority == null) || (oldJobPriority.trim().equals(""))) {
			WorkflowProcess process = (WorkflowProcess) context.getToken().getProcessInstance();
			context.setVariable(OLD_JOB_PRIORITY, process.getPriority().toString());
		}

		// The key is per token, so parallel tokens do not share it; token 42 reads
		// "_allocated_resource_42".
		String systemAllocatedResourceVariable = "_allocated_resource_" + context.getToken().getId();
		String systemAllocatedResource = (String) context.getProcessInstance().getContextInstance()
				.getTransientVariable(systemAllocatedResourceVariable);

		logger.debug(
				"Allocated resource for work order [" + context.getToken().getId() + "] = " + systemAllocatedResource);

		// A null or blank allocation leaves any existing resource variable unchanged.
		if (systemAllocatedResource != null && !systemAllocatedResource.trim().equals("")) {
			context.setVariable(RESOURCE, systemAllocatedResource);
		}

		String resourceHostVariable = "_resource_host_" + context.getToken().getId();
		// This runs after the allocation step, so it copies the allocated resource when there is
		// one and otherwise the earlier value, which may be null.
		context.setVariable(resourceHostVariable, context.getVariable(RESOURCE));

		String taskId = (String) context.getVariable(TASK_ID);
		// Only null is replaced; an existing value, even an empty one, is kept.
		if (taskId == null)
			context.setVariable(TASK_ID, "");

		String profilerId = (String) context.getVariable(PROFILER_ID);
		if (profilerId == null)
			context.setVariable(PROFILER_ID, "");

	}
}
