package com.sysavio.fabrix.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * createCBRAsset request.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "createCBRasset")
@XmlType(propOrder = { "id", "name", "duration", "isAd", "isEncrypted", "createChecksum", "playoutProfile", "initiator", "fileName", "createC2", "forcedBitrate" })
public class CreateCBRAssetRequest {

	// propOrder names Java fields, and every mapped field must be listed. Here isEncrypted is
	// written right after isAd, even though it is declared last.
	private String id;
	
	@XmlElement(name="filename")
	private String fileName;
	
	private String name;
	
	private Integer duration;
	
	private String initiator;
	
	@XmlElement(name="is_ad")
	private Boolean isAd;
	
	@XmlElement(name="create_checksum")
	private Boolean createChecksum;
	
	@XmlElement(name="playout_profile")
	private String playoutProfile;
	
	// The XML name differs from the field name, so keep this exact element name when renaming the
	// field.
	@XmlElement(name="create_atis_c2_index")
	private Boolean createC2;
	
	// A null value omits forced_expected_bitrate from the request entirely. A Long allows values
	// above the int range.
	@XmlElement(name="forced_expected_bitrate")
	private Long forcedBitrate;
	
	@XmlElement(name="is_encrypted")
	private Boolean isEncrypted;
	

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
	 * Get file name.
	 * 
	 * @return fileName
	 */
	public String getFileName() {
		return this.fileName;
	}
	
	/**
	 * Set file name.
	 * 
	 * @param fileName Input file name
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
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
	 * Get create c2.
	 * @return c2
	 */
	public Boolean getCreateC2() {
		return createC2;
	}

	/**
	 * Set create c2.
	 * @param createC2
	 */
	public void setCreateC2(Boolean createC2) {
		this.createC2 = createC2;
	}

	/**
	 * Get forced bitrate. 
	 * @return forcedBitrate
	 */
	public Long getForcedBitrate() {
		return forcedBitrate;
	}

	/**
	 * Set forced bitrate.
	 * @param forcedBitrate
	 */
	public void setForcedBitrate(Long forcedBitrate) {
		this.forcedBitrate = forcedBitrate;
	}

	/**
	 * Is encrypted.
	 * @return is encrypted
	 */
	public Boolean isEncrypted() {
		// Because access is by field, JAXB maps the field and ignores this getter. Its is-prefix
		// on a Boolean does not change the XML.
		return isEncrypted;
	}

	/**
	 * Set is encrypted.
	 * @param isEncrypted
	 */
	public void setIsEncrypted(Boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}



	@Override
	public String toString() {
		// Null fields print as "null", so this string shows which values will be left out of the
		// XML.
		return "id: " + this.getId() + ", filename: " + this.getFileName() + ", name: " + this.getName() + ", duration: "+ this.getDuration() + ", initiator: " + this.getInitiator() + ", isAd: " 
				+ this.getIsAd() + ", createChecksum: " + this.getCreateChecksum() + ", playoutProfile: " + this.getPlayoutProfile() + ", createC2: " + this.getCreateC2() 
				+ ", forcedBitrate: " + this.getForcedBitrate() + ", isEncrypted: " + this.isEncrypted(); 
	}
}
