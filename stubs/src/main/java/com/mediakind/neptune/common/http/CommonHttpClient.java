/*
 * Stand-in for the HTTP library's client, built on java.net.http (HTTP/1.1). sendHttpRequest returns
 * a ResponseEntity for every reply whatever its status; only when no reply comes after the retries of
 * the retry policy (one try without a policy) does it throw an UncheckedIOException. Header entries
 * with a null value are left out. A BEARER client adds "Authorization: Bearer <accessToken>".
 * Key and trust managers come from AdapterUtil (mutual TLS); without trust managers the JDK's
 * default trust applies.
 */
package com.mediakind.neptune.common.http;

import com.mediakind.neptune.common.http.retry.SimpleRetryPolicy;
import com.mediakind.neptune.common.http.util.HttpMethod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class CommonHttpClient {
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(60);

    private final HttpClient httpClient;
    private final SimpleRetryPolicy retryPolicy;
    private final AuthorizationMethod authorizationMethod;
    private final String accessToken;

    private CommonHttpClient(CommonHttpClientBuilder builder) {
        this.retryPolicy = builder.retryPolicy;
        this.authorizationMethod = builder.authorizationMethod;
        this.accessToken = builder.accessToken;
        HttpClient.Builder clientBuilder = HttpClient.newBuilder()
                .version(HttpClient.Version.HTTP_1_1)
                .connectTimeout(CONNECT_TIMEOUT);
        if (builder.keyManagers != null || builder.trustManagers != null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(builder.keyManagers, builder.trustManagers, null);
                clientBuilder.sslContext(sslContext);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("Cannot set up TLS: " + e.getMessage(), e);
            }
        }
        this.httpClient = clientBuilder.build();
    }

    public ResponseEntity sendHttpRequest(String url, String body, HttpMethod method, Map<String, String> headers) {
        HttpRequest.Builder requestBuilder = HttpRequest.newBuilder(URI.create(url))
                .timeout(REQUEST_TIMEOUT)
                .method(method.name(), body == null
                        ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    requestBuilder.setHeader(header.getKey(), header.getValue());
                }
            }
        }
        if (authorizationMethod == AuthorizationMethod.BEARER) {
            requestBuilder.setHeader("Authorization", "Bearer " + accessToken);
        }
        HttpRequest request = requestBuilder.build();

        int maxAttempts = retryPolicy == null ? 1 : retryPolicy.getMaxAttempts();
        for (int attempt = 1;; attempt++) {
            try {
                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                return new ResponseEntity(response.statusCode(), response.body());
            } catch (IOException e) {
                if (attempt >= maxAttempts || !retryPolicy.canRetry(e)) {
                    throw new UncheckedIOException(String.format("No answer from %s %s after %d attempt(s): %s",
                            method, url, attempt, e), e);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new UncheckedIOException(new IOException("Interrupted while calling " + url, e));
            }
            try {
                Thread.sleep(retryPolicy.getIntervalMs());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new UncheckedIOException(new IOException("Interrupted while waiting to retry " + url, e));
            }
        }
    }

    public static class CommonHttpClientBuilder {
        private SimpleRetryPolicy retryPolicy;
        private AuthorizationMethod authorizationMethod = AuthorizationMethod.NO_AUTHORIZATION;
        private String accessToken;
        private KeyManager[] keyManagers;
        private TrustManager[] trustManagers;

        public CommonHttpClientBuilder retryPolicy(SimpleRetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public CommonHttpClientBuilder authorizationMethod(AuthorizationMethod authorizationMethod) {
            this.authorizationMethod = authorizationMethod;
            return this;
        }

        public CommonHttpClientBuilder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /** Client certificate for mutual TLS. */
        public CommonHttpClientBuilder keyManagers(KeyManager[] keyManagers) {
            this.keyManagers = keyManagers;
            return this;
        }

        /** Server certificates to trust. */
        public CommonHttpClientBuilder trustManagers(TrustManager[] trustManagers) {
            this.trustManagers = trustManagers;
            return this;
        }

        public CommonHttpClient build() {
            return new CommonHttpClient(this);
        }
    }
}
