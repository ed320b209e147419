package com.sysavio.fabrix.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * List of assets defined in delete assets response.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "assets")
public class DeleteResponseAssets {
	
	/**
	 * Individual <code>asset</code> elements of the delete assets response.
	 */
	@XmlElement(name = "asset")
	private List<DeleteResponseAsset> assets;

	/**
	 * Returns the live list, which may be null. Callers should check before iterating.
	 */
	public List<DeleteResponseAsset> getAssets() {
		return assets;
	}

	/**
	 * Each entry becomes its own asset element. A null or empty list writes none.
	 */
	public void setAssets(List<DeleteResponseAsset> assets) {
		this.assets = assets;
	}

}
