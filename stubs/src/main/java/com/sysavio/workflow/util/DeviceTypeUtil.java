/* Stand-in for the workflow server's device helper: the connection string of a destination. */
package com.sysavio.workflow.util;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;

public final class DeviceTypeUtil {
    private DeviceTypeUtil() {
    }

    /** An HTTPDevice's URL; null for any other destination. */
    public static String getConnectionString(IDestination destination) {
        return destination instanceof HTTPDevice ? ((HTTPDevice) destination).getUrl() : null;
    }
}
