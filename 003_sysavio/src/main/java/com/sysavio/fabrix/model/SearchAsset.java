package com.sysavio.fabrix.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Individual <code>asset</code> element of the search VOD assets response.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="asset")
public class SearchAsset {

	private String name;

	/**
	 * Asset state code as text, see AssetState (e.g. "2" ready, "5" ingest failed).
	 */
	private String state;

	/**
	 * Null when the reply holds no log_records element.
	 */
	@XmlElement(name="log_records")
	private LogRecords logRecords;

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public LogRecords getLogRecords() {
		return logRecords;
	}

	/**
	 * The log text is the text of the log_records element itself.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class LogRecords {

		@XmlValue
		private String text;

		public String getText() {
			return text;
		}
	}
}
