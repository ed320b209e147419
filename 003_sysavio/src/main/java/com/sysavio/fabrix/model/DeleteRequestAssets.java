package com.sysavio.fabrix.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * List of assets defined in delete assets request.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "assets")
public class DeleteRequestAssets {

	/**
	 * Each external id becomes its own <code>id</code> element. A null list writes none.
	 */
	@XmlElement(name = "id")
	private List<String> id;

	public void setId(List<String> id) {
		this.id = id;
	}

}
