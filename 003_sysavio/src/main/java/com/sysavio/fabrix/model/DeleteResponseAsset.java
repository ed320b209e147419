package com.sysavio.fabrix.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Individual <code>asset</code> element of the delete assets response.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "asset")
public class DeleteResponseAsset {

	/**
	 * External id of the asset.
	 */
	@XmlElement(name = "id")
	private String id;

	/**
	 * HTTP-like result code of the delete for this asset, e.g. 200 or 404. 0 when missing.
	 */
	@XmlElement(name = "status")
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
