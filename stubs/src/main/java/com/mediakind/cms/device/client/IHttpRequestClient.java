/* Stand-in for the device library's interface of a client that HttpClientWithRetry drives. */
package com.mediakind.cms.device.client;

import com.mediakind.neptune.common.http.CommonHttpClient;

public interface IHttpRequestClient {
    String getTokenUrl();

    CommonHttpClient getTokenHttpClient();

    CommonHttpClient getHttpClient();
}
