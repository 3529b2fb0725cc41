package com.fenrovex.csr.security.domain.common;

/**
 * A user as UserDao reads and writes it. A pk of 0 marks a user that is not stored yet.
 */
public class User {

	/**
	 * An int, so an unset pk reads 0, the marker for a user that is not stored yet.
	 */
	private int pk;
	private String email;
	private String userId;

	public int getPk() {
		return pk;
	}

	public void setPk(int pk) {
		this.pk = pk;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
