/*
 * Maps one abr_layers XML element whose text is a single file path;
 * CreateABRAssetRequest.setABRLayersList wraps each path string in one of these.
 */
package com.sysavio.fabrix.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * ABR Layers in CreateABRAsset request.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="abr_layers")
public class ABRLayer {

	@XmlValue
	private String filePath;
	
	public String getFilePath() {
		return this.filePath;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
