/* Stand-in for the workflow server's dispatcher configuration, held in a map. */
package com.sysavio.workflow.adaptor.conf;

import java.util.Map;

public class DispatcherConfiguration implements IDispatcherConfiguration, IAdaptorConfiguration {
    private final Map<String, String> parameters;

    public DispatcherConfiguration(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    @Override
    public String getParameterValue(String name) {
        return parameters.get(name);
    }
}
