package com.fenrovex.csr.security.domain.common;

/**
 * A login audit entry: the action taken and the encrypted e-mail address and phone number it was
 * taken for. The id stays null until the entry is stored.
 */
public class LoginAudit {

	/**
	 * Compare LoginAuditDbObject, where the uuid2 generator assigns the id when the row is saved.
	 */
	private String id;
	/**
	 * Plain holder with no checks; any field may be null.
	 */
	private String primaryEmailAddress;
	private String primaryPhoneNumber;
	private String action;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrimaryEmailAddress() {
		return primaryEmailAddress;
	}

	public void setPrimaryEmailAddress(String primaryEmailAddress) {
		this.primaryEmailAddress = primaryEmailAddress;
	}

	public String getPrimaryPhoneNumber() {
		return primaryPhoneNumber;
	}

	public void setPrimaryPhoneNumber(String primaryPhoneNumber) {
		this.primaryPhoneNumber = primaryPhoneNumber;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
