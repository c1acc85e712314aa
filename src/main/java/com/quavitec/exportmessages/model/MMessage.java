/*
 * Extends Message with a key string, a list of phone numbers and a list of parts, and renders all
 * of them in one bracketed string. Both lists start empty.
 */
package com.quavitec.exportmessages.model;

import java.util.ArrayList;
import java.util.List;

public class MMessage extends Message {
	
	private String hashableKey;
	
	private List<String> phoneNumbers = new ArrayList<String>();
	private List<MPart> parts = new ArrayList<MPart>();
	
	public List<String> getPhoneNumbers() {
		return phoneNumbers;
	}
	/**
	 * Stores the given list as passed, so later changes by the caller show here; a null list makes
	 * toString fail when it loops.
	 */
	public void setPhoneNumbers(List<String> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}
	public List<MPart> getParts() {
		return parts;
	}
	public void setParts(List<MPart> parts) {
		this.parts = parts;
	}
	public String getHashableKey() {
		return hashableKey;
	}
	public void setHashableKey(String hashableKey) {
		this.hashableKey = hashableKey;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// Date and folder are dereferenced, so toString throws NullPointerException if either is
		// unset.
		result.append(
			String.format(
				"[MMessage id=%s, date=%s, folder=%s, text=%s, hashKey=%s",
				getMessageId(),
				getMessageDate().toString(),
				getMessageFolder().getTypeName(),
				getMessageText(),
				getHashableKey()
			)
		);
		// Each entry appends its own pair, e.g. two numbers give " phoneNumber=a phoneNumber=b"
		// before the closing bracket.
		for(String phoneNumber : getPhoneNumbers()) {
			result.append(String.format(" phoneNumber=%s", phoneNumber));
		}
		for(MPart part : getParts()) {
			result.append(String.format(" part=%s", part.toString()));
		}
		result.append("]");
		return result.toString();
	}
	    
}
