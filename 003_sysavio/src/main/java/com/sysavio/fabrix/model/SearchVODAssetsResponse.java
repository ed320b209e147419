package com.sysavio.fabrix.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Response to search VOD asset API call.
 *
 */
@XmlRootElement(name = "search_vod_assets_reply")
@XmlAccessorType(XmlAccessType.FIELD)
public class SearchVODAssetsResponse {

	/**
	 * Total number of assets which satisfies search criteria.
	 */
	@XmlElement(name="total_results")
	private int totalResults;
	
	/**
	 * Assets element which includes individual asset elements.
	 */
	@XmlElement(name="assets")
	private SearchAssets searchAssets;

	/**
	 * Get total number of assets which satisfies search criteria.
	 * @return total number of matching assets
	 */
	public int getTotalResults() {
		// Read from total_results on its own, not counted from the asset list. Defaults to 0 when
		// the element is missing.
		return totalResults;
	}

	/**
	 * Set total number of assets which satisfies search criteria.
	 * @param totalResults
	 */
	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	/**
	 * Get search assets elements including individual assets information.
	 */
	public SearchAssets getSearchAssets() {
		// Null when the reply holds no assets element, so check it before reading the asset list.
		return searchAssets;
	}
	
	/**
	 * Set search assets including individual assets information.
	 * @param searchAssets
	 */
	public void setSearchAssets(SearchAssets searchAssets) {
		this.searchAssets = searchAssets;
	}
	
	
}
