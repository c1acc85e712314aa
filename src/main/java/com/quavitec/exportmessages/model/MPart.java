package com.quavitec.exportmessages.model;

/**
 * One part of an MMS: its text, or an attachment that the provider serves at the part URI.
 */
public class MPart {

	private String partId;
	private String contentType;
	private String data;
	private String text;
	private String partUri;
	private String filename;

	public void setPartId(String partId) {
		this.partId = partId;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getPartUri() {
		return partUri;
	}
	public void setPartUri(String partUri) {
		this.partUri = partUri;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}

}
