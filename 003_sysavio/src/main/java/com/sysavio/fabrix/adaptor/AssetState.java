package com.sysavio.fabrix.adaptor;

/**
 * Enumeration of Fabrix asset states.
 * 
 */
public interface AssetState {
	/**
	 * The codes are strings, so compare them with equals, not numerically.
	 */
	String ALL = "0";
	String INGESTING = "1";
	String READY = "2";
	String DELETED = "3";
	String PENDING_DELETE = "4";
	String INGEST_FAILED = "5";
}
