package com.quavitec.exportmessages.model;

import java.util.Date;

/**
 * What SMessage and MMessage share: one message of a thread, its speaker and whether it is
 * selected for export.
 */
public class Message {

	private String messageId;
	private Date messageDate;
	private String messageText;
	private MessageFolder messageFolder;
	private String speakerDisplayName;
	private String speakerContactUri;
	private boolean selectedForExport = false;

	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public Date getMessageDate() {
		return messageDate;
	}
	public void setMessageDate(Date messageDate) {
		this.messageDate = messageDate;
	}
	public String getMessageText() {
		return messageText;
	}
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}
	public MessageFolder getMessageFolder() {
		return messageFolder;
	}
	/**
	 * Takes the provider's type value as text, such as "1" for the inbox.
	 */
	public void setMessageFolder(String typeValue) {
		this.messageFolder = MessageFolder.fromTypeValue(typeValue);
	}
	public String getSpeakerDisplayName() {
		return speakerDisplayName;
	}
	public void setSpeakerDisplayName(String speakerDisplayName) {
		this.speakerDisplayName = speakerDisplayName;
	}
	public String getSpeakerContactUri() {
		return speakerContactUri;
	}
	public void setSpeakerContactUri(String speakerContactUri) {
		this.speakerContactUri = speakerContactUri;
	}
	public boolean isSelectedForExport() {
		return selectedForExport;
	}
	public void setSelectedForExport(boolean selectedForExport) {
		this.selectedForExport = selectedForExport;
	}

}
