/* Stand-in for the workflow server's service registry: services looked up by their interface. */
package com.sysavio.workflow.core.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRegistry {
    private static final ServiceRegistry DEFAULT = new ServiceRegistry();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

    public static ServiceRegistry getDefault() {
        return DEFAULT;
    }

    public Object lookup(Class<?> type) {
        return services.get(type);
    }

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }
}
