/* Stand-in for the metadata manager's asset type binding: the derived asset types a package names. */
package com.sysavio.metadatamanager.util.binder;

public enum AssetType {
    MOVIE, PREVIEW, POSTER, BOXCOVER, ENCRYPTED
}
