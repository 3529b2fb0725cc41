/*
 * Mutable holder for a text message with its sender number, recipient number and body; the sender
 * starts with a fixed default that setFromPhoneNumber replaces.
 */
package com.fenrovex.domain.customercommunication;

public class TextNotification {

	/**
	 * Every new instance starts with this sender; toPhoneNumber and textMessageBody stay null
	 * until they are set.
	 */
	private String fromPhoneNumber = "5555550100"; // by default
	private String toPhoneNumber;	
	private String textMessageBody;
	
	public String getToPhoneNumber() {
		return toPhoneNumber;
	}
	
	public void setToPhoneNumber(String toPhoneNumber) {
		this.toPhoneNumber = toPhoneNumber;
	}
	
	public String getTextMessageBody() {
		return textMessageBody;
	}
	
	public void setTextMessageBody(String textMessageBody) {
		this.textMessageBody = textMessageBody;
	}
	
	public String getFromPhoneNumber() {
		return fromPhoneNumber;
	}
	
	public void setFromPhoneNumber(String fromPhoneNumber) {
		this.fromPhoneNumber = fromPhoneNumber;
	}
}
