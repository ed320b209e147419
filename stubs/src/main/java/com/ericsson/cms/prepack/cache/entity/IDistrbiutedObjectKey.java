/* Stand-in for the prepack cache library's entry key. Keys must implement equals and hashCode. */
package com.ericsson.cms.prepack.cache.entity;

import java.io.Serializable;

public interface IDistrbiutedObjectKey extends Serializable {
}
