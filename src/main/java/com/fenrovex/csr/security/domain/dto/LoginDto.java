package com.fenrovex.csr.security.domain.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * The DTO form of an Audit; the DTO mapper copies the fields of the same names both ways.
 */
public class LoginDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The accessors are getUser_id and setUser_id. Name-based copying matches that exact spelling,
	 * so renaming breaks the mapping.
	 */
	private String user_id;
	private String activity;
	private Date activityDate;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public Date getActivityDate() {
		return activityDate;
	}

	/**
	 * Keeps the caller's Date instance, and the getter hands the same instance out.
	 */
	public void setActivityDate(Date activityDate) {
		this.activityDate = activityDate;
	}
}
