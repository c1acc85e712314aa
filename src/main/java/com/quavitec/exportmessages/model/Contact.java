/*
 * A contact from the address book: its id, display name, image URI and every phone number added
 * for it.
 */
package com.quavitec.exportmessages.model;

import java.util.ArrayList;
import java.util.List;

public class Contact {

	private String contactId;
	private String displayName;
	private String imageUri;
	/**
	 * Starts empty, so getPhoneNumbers returns a list even before any number is added; duplicates
	 * are kept.
	 */
	private List<String> phoneNumbers = new ArrayList<String>();

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getImageUri() {
		return imageUri;
	}
	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}
	public List<String> getPhoneNumbers() {
		return phoneNumbers;
	}
	public void addPhoneNumber(String phoneNumber) {
		this.phoneNumbers.add(phoneNumber);
	}

}
