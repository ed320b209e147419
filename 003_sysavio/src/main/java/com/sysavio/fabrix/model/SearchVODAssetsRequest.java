package com.sysavio.fabrix.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request to search VOD assets by external id.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "search_vod_assets")
@XmlType(propOrder = { "offset", "limit", "externalId" })
public class SearchVODAssetsRequest {

	/**
	 * Index of the first matching asset to return.
	 */
	private Integer offset;

	/**
	 * Maximum number of assets to return.
	 */
	private Integer limit;

	@XmlElement(name="external_id")
	private String externalId;

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

}
