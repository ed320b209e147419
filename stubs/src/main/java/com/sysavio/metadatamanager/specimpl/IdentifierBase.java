/* Stand-in for the metadata manager's identifier base class: holds the mapping resource URL, the search
 * service and the extracted identifier values; a spec's subclass reads its field paths from the mapping. */
package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.spec.IIdentifier;

import java.util.HashMap;
import java.util.Map;

public abstract class IdentifierBase implements IIdentifier {
    private String mappingResourceUrl;
    private Object searchService;
    private Map<String, String> specIdentifiers = new HashMap<>();

    /** Identifier name to the path of the field that holds its value. */
    public abstract Map<String, String> getTTVPaths();

    public String getMappingResourceUrl() {
        return mappingResourceUrl;
    }

    public void setMappingResourceUrl(String mappingResourceUrl) {
        this.mappingResourceUrl = mappingResourceUrl;
    }

    public void setSearchService(Object searchService) {
        this.searchService = searchService;
    }

    public Map<String, String> getSpecIdentifiers() {
        return specIdentifiers;
    }

    public void setSpecIdentifiers(Map<String, String> specIdentifiers) {
        this.specIdentifiers = specIdentifiers;
    }
}
