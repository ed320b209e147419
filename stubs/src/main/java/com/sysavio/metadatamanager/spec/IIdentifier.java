/* Stand-in for the metadata manager's identifier contract: the identifier values a spec handler extracts. */
package com.sysavio.metadatamanager.spec;

import java.util.Map;

public interface IIdentifier {
    Map<String, String> getSpecIdentifiers();
}
