/* Stand-in for the prepack cache library's entry: an object stored under its key. */
package com.ericsson.cms.prepack.cache.entity;

import java.io.Serializable;

public interface IDistributedObject extends Serializable {
    IDistrbiutedObjectKey getKey();
}
