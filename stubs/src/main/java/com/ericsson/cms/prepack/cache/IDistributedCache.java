/* Stand-in for the prepack library's distributed cache: entries stored under their getKey(). */
package com.ericsson.cms.prepack.cache;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;

import java.util.List;

public interface IDistributedCache<T extends IDistributedObject> {
    void start();

    /** Stores the entry, replacing one with the same key. */
    void add(T object);

    /** A snapshot of all entries, typed as the caller's entry class. */
    <E extends T> List<E> getAll();

    void delete(IDistrbiutedObjectKey key);

    void delete(List<? extends T> objects);
}
