/* Stand-in for the metadata manager's single-title spec handler: the base of a spec handler, merging the stored
 * (old) asset package of a title into the newly received one. */
package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Relation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class SingleTitleSpecHandler {
    protected String alias;
    protected String rootElementName;
    /** The metadata manager's search service; the stand-in has none and only hands it on. */
    protected Object searchService;
    protected String mappingResourceUrl;
    protected Logger logger = Logger.getLogger(getClass());

    public String getMappingResourceUrl() {
        return mappingResourceUrl;
    }

    public void setMappingResourceUrl(String mappingResourceUrl) {
        this.mappingResourceUrl = mappingResourceUrl;
    }

    public Object getSearchService() {
        return searchService;
    }

    /**
     * Merges the old package into the new one and returns the new one. The plain merge keeps the new package's
     * assets and fields, gives a matching asset the old TTV id it lacks and drops old assets the new package
     * lacks; each old child asset whose type requireSpecSpecificMerging claims goes to specSpecificMergingNoSave.
     */
    public Asset mergePackages(Asset newPackage, Asset oldPackage) {
        mergePlain(newPackage, oldPackage);
        return newPackage;
    }

    protected boolean requireSpecSpecificMerging(String assetType) {
        return false;
    }

    protected void specSpecificMergingNoSave(Asset newAsset, Relation oldRelation, Asset oldTargetAsset) {
        mergeChildPlain(newAsset, oldTargetAsset);
    }

    private void mergePlain(Asset newAsset, Asset oldAsset) {
        if (newAsset.getTTVId() == null) {
            newAsset.setTTVId(oldAsset.getTTVId());
        }
        for (Relation relation : new ArrayList<>(oldAsset.getRelations())) {
            if (requireSpecSpecificMerging(relation.getTarget().getType())) {
                specSpecificMergingNoSave(newAsset, relation, relation.getTarget());
            } else {
                mergeChildPlain(newAsset, relation.getTarget());
            }
        }
    }

    private void mergeChildPlain(Asset newAsset, Asset oldChild) {
        Asset newChild = findAsset(oldChild, newAsset.getImmediateChildren());
        if (newChild != null) {
            mergePlain(newChild, oldChild);
        }
    }

    /** The first candidate of the asset's type whose TTV id is the asset's or unset; null when none. */
    protected Asset findAsset(Asset asset, Collection<Asset> candidates) {
        for (Asset c : candidates) {
            if (c.getType().equals(asset.getType()) && (c.getTTVId() == null || c.getTTVId().equals(asset.getTTVId()))) {
                return c;
            }
        }
        return null;
    }

    /** Field by field: the new asset's fields stand, old fields of names it lacks are added; children likewise. */
    protected void mergeRecursively(Asset newAsset, Asset oldAsset) {
        if (newAsset.getTTVId() == null) {
            newAsset.setTTVId(oldAsset.getTTVId());
        }
        Set<String> names = new HashSet<>();
        for (Field f : newAsset.getFields()) {
            names.add(f.getName());
        }
        for (Field f : oldAsset.getFields()) {
            if (!names.contains(f.getName())) {
                newAsset.addField(new Field(f.getName(), f.getValue()));
            }
        }
        for (Asset oldChild : oldAsset.getImmediateChildren()) {
            Asset newChild = findAsset(oldChild, newAsset.getImmediateChildren());
            if (newChild != null) {
                mergeRecursively(newChild, oldChild);
            } else {
                newAsset.addChild(copyAssetTree(oldChild));
            }
        }
    }

    protected Asset copyAssetTree(Asset asset) {
        Asset copy = new Asset(asset.getType(), asset.getTTVId());
        for (Field f : asset.getFields()) {
            copy.addField(new Field(f.getName(), f.getValue()));
        }
        for (Asset child : asset.getImmediateChildren()) {
            copy.addChild(copyAssetTree(child));
        }
        return copy;
    }
}
