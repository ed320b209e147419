package com.sysavio.fabrix.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * CreateABRAsset request.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "createABRasset")
@XmlType(propOrder = { "id", "name", "duration", "isAd", "createChecksum", "playoutProfile", "initiator", "inputDirectory", "abrLayers",  "manifestURI", "packageType", "sdsEncrypt" })
public class CreateABRAssetRequest {

	// propOrder lists Java field names, not XML names, and JAXB requires every mapped field to
	// appear there. Renaming or adding a field means updating propOrder too.
	private String id;
	
	@XmlElement(name="input_directory")
	private String inputDirectory;
	
	// There is no wrapper element, so each layer becomes its own abr_layers element directly under
	// the root. A null list writes no abr_layers elements.
	@XmlElement(name="abr_layers")
	private List<ABRLayer> abrLayers;
	
	private String name;
	
	// Wrapper types let an unset value be left out of the XML instead of being sent as 0 or false.
	private Integer duration;
	
	private String initiator;
	
	@XmlElement(name="is_ad")
	private Boolean isAd;
	
	@XmlElement(name="create_checksum")
	private Boolean createChecksum;
	
	@XmlElement(name="playout_profile")
	private String playoutProfile;
	
	@XmlElement(name="package_type")
	private Integer packageType;
	
	@XmlElement(name="manifest_URI")
	private String manifestURI;
	
	// XML names are case sensitive, so keep this exact capitalisation.
	@XmlElement(name="Sds_encrypt_content")
	private Boolean sdsEncrypt;
	
	
	/**
	 * Get asset ID.
	 * 
	 * @return Asset ID
	 */
	public String getId() {
		return this.id;
	}
	
	/**
	 * Set asset ID.
	 * 
	 * @param id Asset ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get Asset Name.
	 * 
	 * @return Name
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Set asset Name.
	 * 
	 * @param name Name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Get input directory path.
	 * 
	 * @return Input directory path
	 */
	public String getInputDirectory() {
		return this.inputDirectory;
	}

	/**
	 * Set input directory path.
	 * 
	 * @param inputDirectory Input directory path
	 */
	public void setInputDirectory(String inputDirectory) {
		this.inputDirectory = inputDirectory;
	}
	
	/**
	 * Get the list of ABR Layers.
	 * @return List of ABR Layers
	 */
	public List<ABRLayer> getABRLayers() {
		// Returns the live list, so changes a caller makes to it change this request.
		return abrLayers;
	}

	/**
	 * Set ABR Layers.
	 * @param abrLayers ABR Layers
	 */
	public void setABRLayers(List<ABRLayer> abrLayers) {
		this.abrLayers = abrLayers;
	}
	
	/**
	 * Set ABR Layers from a list of file paths. A null list leaves the layers unchanged.
	 * @param abrLayers File paths of the ABR Layers
	 */
	public void setABRLayersList(List<String> abrLayers) {
		// Null keeps the current layers, while an empty list replaces them with no layers.
		if(abrLayers == null) {
			return;
		}
		// A fresh list is built on every call, so earlier layers are replaced, not appended to.
		this.abrLayers = new ArrayList<ABRLayer>();
		for(int i = 0; i < abrLayers.size(); i++) {
			ABRLayer abrLayer = new ABRLayer();
			abrLayer.setFilePath(abrLayers.get(i));
			this.abrLayers.add(abrLayer);
		}
		
	}

	/**
	 * Get duration.
	 * 
	 * @return Duration
	 */
	public Integer getDuration() {
		return this.duration;
	}
	
	/**
	 * Set duration.
	 * 
	 * @param duration Duration
	 */
	public void setDuration(Integer duration) {
		this.duration = duration;
	}
	
	/**
	 * Get initiator.
	 * 
	 * @return Initiator
	 */
	public String getInitiator() {
		return this.initiator;
	}
	
	/**
	 * Set initiator.
	 * 
	 * @param initiator Initiator
	 */
	public void setInitiator(String initiator) {
		this.initiator = initiator;
	}
	
	/**
	 * Get is ad value.
	 * 
	 * @return isAd value.
	 */
	public Boolean getIsAd() {
		return this.isAd;
	}
	
	/**
	 * Set is ad value.
	 * 
	 * @param isAd isAd value
	 */
	public void setIsAd(Boolean isAd) {
		this.isAd = isAd;
	}
	
	/** 
	 * Get create checksum value.
	 */
	public Boolean getCreateChecksum() {
		return  this.createChecksum;
	}

	/**
	 * Set create checksum value.
	 * @param createChecksum
	 */
	public void setCreateChecksum(Boolean createChecksum) {
		this.createChecksum = createChecksum;
	}

	/**
	 * Get package type.
	 */
	public Integer getPackageType() {
		return packageType;
	}

	/**
	 * Set package type.
	 * @param packageType
	 */
	public void setPackageType(Integer packageType) {
		this.packageType = packageType;
	}

	/**
	 * Get playout profile.
	 * @return Playout profile name
	 */
	public String getPlayoutProfile() {
		return playoutProfile;
	}

	/**
	 * Set playout profile.
	 * @param playoutProfile
	 */
	public void setPlayoutProfile(String playoutProfile) {
		this.playoutProfile = playoutProfile;
	}

	/**
	 * Get output manifest file path.
	 * @return manifestURI
	 */
	public String getManifestURI() {
		return manifestURI;
	}

	/**
	 * Set output manifest file path.
	 * @param manifestURI
	 */
	public void setManifestURI(String manifestURI) {
		this.manifestURI = manifestURI;
	}

	/**
	 * Get SDS encrypted content.
	 * @return boolean
	 */
	public Boolean getSdsEncrypt() {
		return sdsEncrypt;
	}

	/**
	 * Set SDS encrypted content.
	 * @param sdsEncrypt
	 */
	public void setSdsEncrypt(Boolean sdsEncrypt) {
		this.sdsEncrypt = sdsEncrypt;
	}
	
	@Override
	public String toString() {
		// ABRLayer does not override toString, so each layer prints as its class name and hash,
		// not its path.
		return "id: " + this.getId() + ", name: " + this.getName() + ", duration: "+ this.getDuration() + ", initiator: " + this.getInitiator() + ", isAd: " 
				+ this.getIsAd() + ", createChecksum: " + this.getCreateChecksum() + ", playoutProfile: " + this.getPlayoutProfile() + ", packageType: "+ this.getPackageType() 
				+ ", inputDirectory: " + this.getInputDirectory() + ", abrLayers: " + this.getABRLayers() + ", manifestURI: " + this.getManifestURI() + ", sdsEnctypt: " + this.getSdsEncrypt(); 
	}
}
