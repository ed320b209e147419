/*
 * Stand-in for the device library's token-aware request helper.
 * getToken: OAuth client-credentials POST (form body grant_type=client_credentials, plus client_id and
 * client_secret when the credentials "<resourceName>.client_id" / "<resourceName>.client_secret"
 * exist) to the client's token URL; returns the "access_token" of the JSON reply.
 * retryHttpRequest: sends through the client's getHttpClient(); a 401 reply is sent once more through
 * a freshly built client (so with a new token).
 */
package com.mediakind.cms.device.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mediakind.cms.device.cache.credential.CredentialsManager;
import com.mediakind.neptune.common.http.ResponseEntity;
import com.mediakind.neptune.common.http.util.HttpMethod;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpClientWithRetry {
    private static final int UNAUTHORIZED = 401;

    private final IHttpRequestClient client;

    public HttpClientWithRetry(IHttpRequestClient client) {
        this.client = client;
    }

    public String getToken(String resourceName) {
        StringBuilder form = new StringBuilder("grant_type=client_credentials");
        appendCredential(form, resourceName, "client_id");
        appendCredential(form, resourceName, "client_secret");
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept", "application/json");
        ResponseEntity response = client.getTokenHttpClient()
                .sendHttpRequest(client.getTokenUrl(), form.toString(), HttpMethod.POST, headers);
        if (response.getStatusCode() / 100 != 2) {
            throw new IllegalStateException(String.format("Token request to %s failed: %d %s",
                    client.getTokenUrl(), response.getStatusCode(), response.getBody()));
        }
        try {
            JsonNode token = new ObjectMapper().readTree(response.getBody()).get("access_token");
            if (token == null || token.isNull()) {
                throw new IllegalStateException("No access_token in the reply of " + client.getTokenUrl());
            }
            return token.asText();
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable token reply: " + response.getBody(), e);
        }
    }

    public ResponseEntity retryHttpRequest(String url, String body, HttpMethod method, Map<String, String> headers) {
        ResponseEntity response = client.getHttpClient().sendHttpRequest(url, body, method, headers);
        if (response.getStatusCode() == UNAUTHORIZED) {
            response = client.getHttpClient().sendHttpRequest(url, body, method, headers);
        }
        return response;
    }

    private static void appendCredential(StringBuilder form, String resourceName, String name) {
        String value = CredentialsManager.getCredentialValue(resourceName, "." + name);
        if (value != null) {
            form.append('&').append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
    }
}
