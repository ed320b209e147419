/* Stand-in for the workflow server's helpers that read and check a workflow message's parameters. */
package com.sysavio.watchpoint.communication;

import com.sysavio.workflow.message.WorkflowMessage;

public final class Util {
    private Util() {
    }

    /** Throws a RuntimeException naming the first parameter that is missing or blank. */
    public static void validateRequired(WorkflowMessage msg, String... names) {
        for (String name : names) {
            if (getStringValueTrimmed(msg, name) == null || getStringValueTrimmed(msg, name).isEmpty()) {
                throw new RuntimeException("Required parameter '" + name + "' is missing");
            }
        }
    }

    /** The parameter as trimmed text, null when absent. */
    public static String getStringValueTrimmed(WorkflowMessage msg, String name) {
        Object value = msg.getParameterValue(name);
        return value == null ? null : value.toString().trim();
    }

    /** true or false (any case); anything else throws a RuntimeException. */
    public static Boolean getBooleanValue(WorkflowMessage msg, String name) {
        String value = getStringValueTrimmed(msg, name);
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.valueOf(value);
        }
        throw new RuntimeException("Parameter '" + name + "' is not a boolean: " + value);
    }

    /** null when absent or blank, else the parsed number (a NumberFormatException when it is none). */
    public static Long getLongValue(WorkflowMessage msg, String name) {
        String value = getStringValueTrimmed(msg, name);
        return value == null || value.isEmpty() ? null : Long.valueOf(value);
    }
}
