/*
 * Handles the MSTV2 spec on top of the single-title handler: it fixes the alias and root element,
 * builds identifiers from an asset's fields and changes how old child assets are merged into a new
 * asset. A static initializer reads a classpath properties file once, when the class loads, and
 * sets the retain flag and the list of types to retain. Both are static, so they apply to every
 * instance. The requireSpecSpecificMerging override answers true for retained types when the flag
 * is on, and specSpecificMergingNoSave keeps old children of those types instead of using the base
 * merge.
 */
package com.sysavio.metadatamanager.specimpl.mstv2;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SingleTitleSpecHandler;
import com.sysavio.metadatamanager.util.binder.AssetType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/** MSTV2 implementation of SpecHandler class.
 *
 */
public class MSTV2SpecHandler extends SingleTitleSpecHandler {

    private static final String MSTV_ROOTELEMENT_NAME = "assetPackages";
    /**
     * Stays false unless the properties file sets mstv2.retainDerivedAssets to "true", in any
     * letter case.
     */
    private static boolean MSTV2_RETAIN_DERIVED_ASSETS = false;
    /**
     * Defaults to MOVIE only; a non-empty configured list replaces it entirely rather than adding
     * to it.
     */
    private static String[] LIST_OF_ASSET_TYPES_TO_RETAIN = new String[]{AssetType.MOVIE.name()};
    /**
     * Fixed list: a configured type missing from it, say "TRAILER", still takes the base merge in
     * specSpecificMergingNoSave.
     */
    private static final String[] LIST_OF_ALLOWED_ASSET_TYPES = new String[]{
            AssetType.MOVIE.name(),
            AssetType.PREVIEW.name(),
            AssetType.POSTER.name(),
            AssetType.BOXCOVER.name(),
            AssetType.ENCRYPTED.name()};

    static {
        Properties config = new Properties();
        // The leading slash resolves from the classpath root; if the file is absent, both defaults
        // above stay as they are.
        InputStream fileStream = MSTV2SpecHandler.class.getResourceAsStream("/mstv2.properties");
        if (fileStream != null) {
            try (fileStream) {
                // On a read failure the trace is printed and the lookups below still run on
                // whatever was loaded. The stream is closed either way.
                config.load(fileStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String retainAssetsFlag = config.getProperty("mstv2.retainDerivedAssets");
            if (retainAssetsFlag != null && "true".compareToIgnoreCase(retainAssetsFlag) == 0) {
                MSTV2_RETAIN_DERIVED_ASSETS = true;
            }

            String assetTypes = config.getProperty("mstv2.assetTypesToRetain");
            if (assetTypes != null && assetTypes.length() > 0) {
                // Uppercasing matches the AssetType enum names, trim drops spaces at the ends and the
                // regex those around each comma: "movie , preview " gives ["MOVIE", "PREVIEW"].
                LIST_OF_ASSET_TYPES_TO_RETAIN = assetTypes.trim().toUpperCase().split("( *),( *)");
            }
        }


    }

    public MSTV2SpecHandler() {
        alias = "MSTV2";
        rootElementName = MSTV_ROOTELEMENT_NAME;
    }

    /**
     * method for extract id from asset thru mapping
     *
     * @param item an Asset instance
     * @return an Identifier instance
     */
    public IIdentifier extractId(Asset item) {
        MSTV2Identifier id = new MSTV2Identifier();
        id.setMappingResourceUrl(getMappingResourceUrl());
        id.setSearchService(getSearchService());
        Map<String, String> idValues = new HashMap<String, String>();
        Map<String, String> idXPaths = id.getTTVPaths();
        // For each key and path in the identifier's map, the first field at that path supplies the
        // value; keys whose field is missing are left out of the map, not stored as null.
        for (Iterator<Map.Entry<String, String>> iter = idXPaths.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, String> entry = iter.next();
            Field f = item.getFirstField(entry.getValue());
            if (f != null) {
                idValues.put(entry.getKey(), f.getValue());
            }
        }
        id.setSpecIdentifiers(idValues);
        return id;
    }

    /**
     * returns instance of IdentifierBase base
     *
     * @return returns instance of IdentifierBase base class
     */
    public IdentifierBase getIdentifier() {
        MSTV2Identifier identifier = new MSTV2Identifier();
        identifier.setSearchService(searchService);
        identifier.setMappingResourceUrl(mappingResourceUrl);
        return identifier;
    }

    /**
     * return specHandler name
     *
     * @return spec handler name as String
     */
    public String getSpecDisplayName() {
        return "MSTV2";
    }

    @Override
    protected boolean requireSpecSpecificMerging(String assetType) {
        // The type list only counts when the flag is on. With the flag on and the default list,
        // "MOVIE" returns true and "POSTER" defers to the base class.
        if (MSTV2_RETAIN_DERIVED_ASSETS && Arrays.asList(LIST_OF_ASSET_TYPES_TO_RETAIN).contains(assetType)) {
            return true;
        }
        return super.requireSpecSpecificMerging(assetType);
    }

    @Override
    protected void specSpecificMergingNoSave(Asset newAsset, Relation oldRelation, Asset oldTargetAsset) {

        // This check does not test the flag itself, and the type must appear in both lists;
        // otherwise the base class handles the old relation.
        if (Arrays.asList(LIST_OF_ASSET_TYPES_TO_RETAIN).contains(oldTargetAsset.getType())
                && Arrays.asList(LIST_OF_ALLOWED_ASSET_TYPES).contains(oldTargetAsset.getType())) {
            mergeOldAsset(newAsset, oldTargetAsset);
        } else {
            super.specSpecificMergingNoSave(newAsset, oldRelation, oldTargetAsset);
        }
        logger.debug(newAsset);
    }

    private void mergeOldAsset(Asset newAsset, Asset oldTargetAsset) {
        // Only the new asset's direct children are searched for a match to the old target.
        Asset newTargetAsset = findAsset(oldTargetAsset, newAsset.getImmediateChildren());
        // On a match, the old asset's content is merged recursively into the existing child.
        // Otherwise the tree returned by copyAssetTree is added as a new child.
        if (newTargetAsset != null) {
            logger.debug("Asset " + newTargetAsset.getAssetType() + ", " + newTargetAsset.getTTVId() + " is exists");
            mergeRecursively(newTargetAsset, oldTargetAsset);
        } else {
            // copy asset to new
            newAsset.addChild(copyAssetTree(oldTargetAsset));
        }
    }

}
