/* Stand-in for the workflow server's adaptor configuration (the adaptors here read none of it). */
package com.sysavio.workflow.adaptor.conf;

public interface IAdaptorConfiguration {
}
