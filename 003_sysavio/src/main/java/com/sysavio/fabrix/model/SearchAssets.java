package com.sysavio.fabrix.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * List of individual <code>asset</code> elements.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="assets")
public class SearchAssets {

	/**
	 * List of <code>asset</code> elements.
	 */
	@XmlElement(name="asset")
	private List<SearchAsset> searchAssetList;

	/**
	 * Get the list of individual <code>asset</code> elements which has asset information.
	 * @return List of <code>asset</code> elements.
	 */
	public List<SearchAsset> getSearchAssetList() {
		// Returns the live list, which is null until one is set or unmarshalled. Callers should
		// check for null before iterating.
		return searchAssetList;
	}

	/**
	 * Set the list of individual <code>asset</code> elements.
	 * @param searchAsset
	 */
	public void setSearchAssetList(List<SearchAsset> searchAsset) {
		// Each entry becomes a separate asset element inside assets, in list order.
		this.searchAssetList = searchAsset;
	}
	

}
