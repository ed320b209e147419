/* Stand-in for the workflow server's adaptor plug-in interface. */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration;

public interface IAdaptor {
    void init(IAdaptorConfiguration conf);

    boolean canDeliver(IAdaptorRequest request);

    IAdaptorResponse transmit(IAdaptorRequest request) throws AdaptorException;

    void destroy();
}
