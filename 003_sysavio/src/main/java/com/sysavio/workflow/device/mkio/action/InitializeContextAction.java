/*
 * Prepares a jBPM process's variables before later workflow steps run. The first time, it saves
 * the process priority under oldJobPriority. It copies the resource allocated to the current token
 * from a transient variable into resource and into a per-token resource host variable, and gives
 * taskId and profilerId empty-string defaults. Any failure is logged and rethrown as
 * ActionException.
 */
package com.sysavio.workflow.device.mkio.action;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.exe.ActionException;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class InitializeContextAction implements ActionHandler {
	private static final long serialVersionUID = 7758619443590596779L;
	
	/**
	 * Keys of the process context variables that execute reads and writes.
	 */
	private static final String TASK_ID = "taskId";
	private static final String PROFILER_ID = "profilerId";	
	private static final String OLD_JOB_PRIORITY = "oldJobPriority";
	private static final String RESOURCE = "resource";
	
	private Logger logger = new TitleWoContextLogger(Logger.getLogger(InitializeContextAction.class));
	
	public void execute(ExecutionContext executionContext) throws Exception {
		try {
			
			
			/**
	         * Retrieves the resource allocated to this token and stores it in the context
	         */
			
			String oldJobPriority = (String) executionContext.getVariable(OLD_JOB_PRIORITY);
			
			//store a copy of the process priority in the variables
			if(oldJobPriority == null || oldJobPriority.trim().equals("")) {
	            // This branch runs only when oldJobPriority is null or blank, so a priority saved
	            // earlier is kept. The cast assumes the process instance is a WorkflowProcess.
	            WorkflowProcess wf = (WorkflowProcess) executionContext.getToken().getProcessInstance();
	        	executionContext.setVariable(OLD_JOB_PRIORITY, wf.getPriority().toString());
	        }
			//pattern is _allocated_resource_[token id]
	        String systemAllocatedResourceVariable = "_allocated_resource_"+ executionContext.getToken().getId();
	        // This reads the process instance's transient variables, which jBPM does not persist.
	        // If nothing was allocated, the value is null.
	        String systemAllocatedResource = (String) executionContext.getProcessInstance().getContextInstance().getTransientVariable(systemAllocatedResourceVariable);
	        logger.debug("Allocated resource for work order ["+executionContext.getToken().getId()+"] = "+systemAllocatedResource);
	        // A null or blank allocation leaves resource holding whatever it held before.
	        if(systemAllocatedResource != null && !systemAllocatedResource.trim().equals("")) {
	        	executionContext.setVariable(RESOURCE, systemAllocatedResource);
	
	        }
	        
	        //set the parallel context resource host
	        
	        String resourceHostVariable = "_resource_host_" + executionContext.getToken().getId();
	        // This runs after the allocation step, so the host holds the newly allocated resource
	        // or, if none was found, the earlier value of resource, possibly null.
	        executionContext.setVariable(resourceHostVariable, executionContext.getVariable(RESOURCE));
	        
	        //Set default value for taskId if not already present in the context
	        String taskId = (String) executionContext.getVariable(TASK_ID);
	        // Only null is replaced; an existing empty value is kept as it is.
	        if(taskId ==null) {
	        	executionContext.setVariable(TASK_ID, "");
	        }
	        
	        String profilerId = (String) executionContext.getVariable(PROFILER_ID);
	        if(profilerId ==null) {
	        	executionContext.setVariable(PROFILER_ID, "");
	        }

		} catch(Exception e) {
			// Every failure, including a ClassCastException from the casts, becomes an
			// ActionException with the original exception as its cause.
			logger.error("Caught exception in InitializeContextAction.execute()", e);
			throw new ActionException("Error Caught exception in InitializeContextAction.execute()", e);
		}

	}
	
}
