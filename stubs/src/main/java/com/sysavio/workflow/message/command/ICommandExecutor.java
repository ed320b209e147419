/* Stand-in for the workflow server's service that takes the messages a plug-in hands back. */
package com.sysavio.workflow.message.command;

import com.sysavio.workflow.message.WorkflowMessage;

public interface ICommandExecutor {
    void execute(WorkflowMessage msg);
}
