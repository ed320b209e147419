/* Stand-in for the workflow server's work order: a jBPM process instance with a priority. */
package com.sysavio.workflow.core;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;

public class WorkflowProcess extends ProcessInstance {
    private static final long serialVersionUID = 1L;

    private ProcessPriority priority = ProcessPriority.NORMAL;

    public WorkflowProcess(ProcessDefinition definition) {
        super(definition);
    }

    public ProcessPriority getPriority() {
        return priority;
    }

    public void setPriority(ProcessPriority priority) {
        this.priority = priority;
    }
}
