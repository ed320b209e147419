/*
 * Stand-in for the prepack library's cache manager. Here each cache lives in this JVM's memory: one
 * per entry class, holding the entries themselves (no copies) keyed by getKey().
 */
package com.ericsson.cms.prepack.cache.service;

import com.ericsson.cms.prepack.cache.IDistributedCache;
import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributedCacheManager {
    private static final DistributedCacheManager INSTANCE = new DistributedCacheManager();

    private final Map<Class<?>, IDistributedCache<?>> caches = new ConcurrentHashMap<>();

    public static DistributedCacheManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T extends IDistributedObject> IDistributedCache<T> createOrGetDistrbutedCache(
            Class<? extends IDistributedObject> type) {
        return (IDistributedCache<T>) caches.computeIfAbsent(type, t -> new InMemoryCache<T>());
    }

    private static class InMemoryCache<T extends IDistributedObject> implements IDistributedCache<T> {
        private final Map<IDistrbiutedObjectKey, T> entries = new ConcurrentHashMap<>();

        @Override
        public void start() {
            // Nothing to connect to in memory.
        }

        @Override
        public void add(T object) {
            entries.put(object.getKey(), object);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E extends T> List<E> getAll() {
            return new ArrayList<E>((java.util.Collection<E>) entries.values());
        }

        @Override
        public void delete(IDistrbiutedObjectKey key) {
            entries.remove(key);
        }

        @Override
        public void delete(List<? extends T> objects) {
            for (T object : objects) {
                entries.remove(object.getKey());
            }
        }
    }
}
