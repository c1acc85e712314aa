/*
 * A Message that also holds the one phone number of an SMS.
 */
package com.quavitec.exportmessages.model;

public class SMessage extends Message {

	private String phoneNumber;

	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
