/* Stand-in for the device library's HTTP client defaults (attempts in total, pause in seconds). */
package com.mediakind.cms.device.utilities;

public class CommonHttpClientConstant {
    public static final int DEFAULT_RETRY_MAX = 3;
    public static final int DEFAULT_RETRY_INTERVAL_SECONDS = 1;

    private CommonHttpClientConstant() {
    }
}
