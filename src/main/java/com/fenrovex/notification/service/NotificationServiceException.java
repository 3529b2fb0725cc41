package com.fenrovex.notification.service;

/**
 * Checked failure of a notification send, registration or lookup; callers either declare it or
 * catch it.
 */
public class NotificationServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotificationServiceException() {
		super();
	}

	public NotificationServiceException(String message) {
		super(message);
	}

	/**
	 * No constructor takes both a message and a cause; here the message becomes cause.toString(),
	 * or null when cause is null.
	 */
	public NotificationServiceException(Throwable cause) {
		super(cause);
	}
}
