/* Stand-in for the workflow server's destination of a message: a named resource. */
package com.sysavio.workflow.comm;

public interface IDestination {
    String getName();
}
