/*
 * Maps each message folder to a numeric type value and a display name, and finds a folder from its
 * value given as text.
 */
package com.quavitec.exportmessages.model;

public enum MessageFolder {
	
	MESSAGE_TYPE_INBOX(1, "Inbox"),
	MESSAGE_TYPE_SENT(2, "Sent"),
	MESSAGE_TYPE_DRAFT(3, "Draft"),
	MESSAGE_TYPE_OUTBOX(4, "Outbox"),
	MESSAGE_TYPE_FAILED(5, "Failed"),
	MESSAGE_TYPE_QUEUED(6, "Queued");
	
	private int typeValue;
	private String typeName;
	
	private MessageFolder(int typeValue, String typeName) {
		this.typeValue = typeValue;
		this.typeName = typeName;
	}
	
	public int getTypeValue() {
		return this.typeValue;
	}
	
	public String getTypeName() {
		return this.typeName;
	}
	
	/**
	 * Parses the text on each pass, so non-numeric text throws NumberFormatException. A number
	 * outside 1 to 6 returns null, e.g. "2" gives MESSAGE_TYPE_SENT.
	 */
	public static MessageFolder fromTypeValue(String typeValue) {
        for (MessageFolder en : MessageFolder.values()) {
            if (en.getTypeValue() == Integer.parseInt(typeValue)) {
                return en;
            }
        }
        return null;
    }
	
}
