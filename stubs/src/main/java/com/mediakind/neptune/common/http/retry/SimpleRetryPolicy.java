/*
 * Stand-in for the HTTP library's retry policy. maxAttempts counts every try, the first included
 * (at least one is made); intervalMs is the pause between tries. Only transport failures are retried
 * (a reply with any status is an answer); retryOn limits them to those exception types, empty or
 * absent means every IOException.
 */
package com.mediakind.neptune.common.http.retry;

public class SimpleRetryPolicy {
    private final int maxAttempts;
    private final long intervalMs;
    private final Class<?>[] retryOn;

    public SimpleRetryPolicy(int maxAttempts, int intervalMs) {
        this(maxAttempts, intervalMs, new Class[0]);
    }

    public SimpleRetryPolicy(int maxAttempts, int intervalMs, Class[] retryOn) {
        this.maxAttempts = Math.max(1, maxAttempts);
        this.intervalMs = Math.max(0, intervalMs);
        this.retryOn = retryOn == null ? new Class[0] : retryOn.clone();
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getIntervalMs() {
        return intervalMs;
    }

    public boolean canRetry(Throwable failure) {
        if (retryOn.length == 0) {
            return true;
        }
        for (Class<?> type : retryOn) {
            if (type.isInstance(failure)) {
                return true;
            }
        }
        return false;
    }
}
