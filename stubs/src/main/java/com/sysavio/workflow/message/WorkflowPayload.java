/* Stand-in for the workflow server's view of a workflow message's parameters. */
package com.sysavio.workflow.message;

import java.util.Collection;
import java.util.Map;

public class WorkflowPayload {
    private final Map<String, Object> parameters;

    WorkflowPayload(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    /** The parameter as text, null when absent. */
    public String getValue(String name) {
        Object value = parameters.get(name);
        return value == null ? null : value.toString();
    }

    public Collection<String> getParameterNames() {
        return parameters.keySet();
    }

    public Object getParameterValue(String name) {
        return parameters.get(name);
    }
}
