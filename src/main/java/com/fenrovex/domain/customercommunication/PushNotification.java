package com.fenrovex.domain.customercommunication;

/**
 * Push payload; the arn of the device endpoint it went to is recorded on sending.
 */
public class PushNotification {

	private String title;
	private String message;
	/**
	 * Starts null; sending records it, so callers set only the title and message.
	 */
	private String arn;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getArn() {
		return arn;
	}

	public void setArn(String arn) {
		this.arn = arn;
	}
}
