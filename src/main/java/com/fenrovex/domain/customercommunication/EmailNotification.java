package com.fenrovex.domain.customercommunication;

/**
 * Email payload. When no recipient is set, the account's primary address is used and written back
 * here on sending.
 */
public class EmailNotification {

	/**
	 * Null means the account's primary address. Sending overwrites this field, so a reused object
	 * goes to that address.
	 */
	private String toEmailAddress;
	private String subject;
	private String body;

	public String getToEmailAddress() {
		return toEmailAddress;
	}

	public void setToEmailAddress(String toEmailAddress) {
		this.toEmailAddress = toEmailAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
