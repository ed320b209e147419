/* Stand-in for the workflow server's factory of replies to a workflow message. */
package com.sysavio.workflow.message;

import java.util.ArrayList;
import java.util.List;

public final class WorkflowMessageFactory {
    private WorkflowMessageFactory() {
    }

    public static WorkflowMessage createAckMessage(WorkflowMessage request) {
        return reply(request, WorkflowMessage.MessageType.ack);
    }

    public static WorkflowMessage createNackMessage(WorkflowMessage request) {
        return reply(request, WorkflowMessage.MessageType.nack);
    }

    /** A copy of the request's uid, key, origin and parameters, of the given type. */
    private static WorkflowMessage reply(WorkflowMessage request, WorkflowMessage.MessageType type) {
        WorkflowMessage reply = new WorkflowMessage(request.getMessageUID(), type);
        reply.setKey(request.getKey());
        reply.setOrigin(request.getOrigin());
        for (String name : request.getParameterNames()) {
            Object value = request.getParameterValue(name);
            reply.putValue(name, value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
        }
        return reply;
    }
}
