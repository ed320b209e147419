/* Stand-in for the workflow server's command that a reply carries back (e.g. a task-update with its percent). */
package com.sysavio.workflow.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class WPCLCommand {
    private final String mode;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public WPCLCommand(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
