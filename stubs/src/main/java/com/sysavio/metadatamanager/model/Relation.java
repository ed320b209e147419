/* Stand-in for the metadata manager's asset relation: the link from a parent asset to a child asset. */
package com.sysavio.metadatamanager.model;

public class Relation {
    private final Asset target;

    public Relation(Asset target) {
        this.target = target;
    }

    public Asset getTarget() {
        return target;
    }
}
