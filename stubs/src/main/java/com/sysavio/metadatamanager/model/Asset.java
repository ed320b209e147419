/* Stand-in for the metadata manager's asset: a node of an asset package with its type, TTV id, fields and
 * child assets. */
package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.util.binder.AssetType;

import java.util.ArrayList;
import java.util.List;

public class Asset {
    private final String type;
    private String ttvId;
    private final List<Field> fields = new ArrayList<>();
    private final List<Relation> relations = new ArrayList<>();

    public Asset(String type, String ttvId) {
        this.type = type;
        this.ttvId = ttvId;
    }

    public String getType() {
        return type;
    }

    /** The type as an AssetType, null when it names none. */
    public AssetType getAssetType() {
        for (AssetType t : AssetType.values()) {
            if (t.name().equals(type)) {
                return t;
            }
        }
        return null;
    }

    public String getTTVId() {
        return ttvId;
    }

    public void setTTVId(String ttvId) {
        this.ttvId = ttvId;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    public Field getFirstField(String name) {
        for (Field f : fields) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    public List<Relation> getRelations() {
        return relations;
    }

    public List<Asset> getImmediateChildren() {
        List<Asset> children = new ArrayList<>();
        for (Relation r : relations) {
            children.add(r.getTarget());
        }
        return children;
    }

    public void addChild(Asset child) {
        relations.add(new Relation(child));
    }

    @Override
    public String toString() {
        return type + (ttvId == null ? "" : " " + ttvId);
    }
}
