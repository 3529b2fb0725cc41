/*
 * Holds a user's id and created and updated times as the VersionedEntity accessors require. It has
 * no JPA annotations, so nothing in this class maps it to a table, and it carries no other fields.
 */
package com.fenrovex.csr.security.db.domain;

import com.fenrovex.db.domain.VersionedEntity;

import java.io.Serializable;

/**
 * The stored form of a User, read and written by UserDao.
 */
public class UserDbObject extends VersionedEntity implements Serializable {

	/**
	 * Fixed serialization version for the Serializable copies.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public Long getCreatedTimestamp() {
		return createdTimestamp;
	}

	@Override
	public void setCreatedTimestamp(Long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	@Override
	public Long getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	@Override
	public void setUpdatedTimestamp(Long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}
}
