/* Stand-in for the workflow server's work order priorities. */
package com.sysavio.workflow.core;

public enum ProcessPriority {
    LOW, NORMAL, HIGH, URGENT
}
