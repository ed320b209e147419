/* Stand-in for the prepack cache library's text key. */
package com.ericsson.cms.prepack.cache.entity;

public class StringKey implements IDistrbiutedObjectKey {
    private static final long serialVersionUID = 1L;

    private final String key;

    public StringKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringKey && java.util.Objects.equals(key, ((StringKey) other).key);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return key;
    }
}
