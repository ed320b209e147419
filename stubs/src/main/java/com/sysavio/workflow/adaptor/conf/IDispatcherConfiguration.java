/* Stand-in for the workflow server's dispatcher configuration: named parameters. */
package com.sysavio.workflow.adaptor.conf;

public interface IDispatcherConfiguration {
    String getParameterValue(String name);
}
