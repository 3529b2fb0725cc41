/*
 * Maps a login audit entry to the login_audits table, with a generated id and required created and
 * updated times that fill in the VersionedEntity accessors. The mapping annotations sit on the
 * getters, so Hibernate uses property access and reads and writes every value through these
 * accessors. The e-mail, phone number and action columns accept null. Both timestamp columns are
 * not null, so they must be set before the row is saved.
 */
package com.fenrovex.csr.security.db.domain;

import com.fenrovex.db.domain.VersionedEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * One login audit row: the action taken and the encrypted e-mail address and phone number it was
 * taken for.
 */
@Entity
@Table(name = "login_audits")
public class LoginAuditDbObject extends VersionedEntity implements Serializable {

	/**
	 * Fixed serialization version; change it whenever a field change makes earlier serialized
	 * copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	private String primaryEmailAddress;
	private String primaryPhoneNumber;
	private String action;

	/**
	 * Left null on a new object; Hibernate's uuid2 generator assigns a UUID string when the row is
	 * first saved.
	 */
	@Override
	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name = "uuid2", strategy = "uuid2")
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Not null in the mapping, so saving an entry without a created time fails.
	 */
	@Override
	@Column(name = "created_timestamp", nullable = false)
	public Long getCreatedTimestamp() {
		return createdTimestamp;
	}

	@Override
	public void setCreatedTimestamp(Long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	/**
	 * Also required; set it on every save, not only the first.
	 */
	@Override
	@Column(name = "updated_timestamp", nullable = false)
	public Long getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	@Override
	public void setUpdatedTimestamp(Long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	/**
	 * Column names are given in snake case rather than derived from the property names.
	 */
	@Column(name = "primary_email_address")
	public String getPrimaryEmailAddress() {
		return primaryEmailAddress;
	}

	public void setPrimaryEmailAddress(String primaryEmailAddress) {
		this.primaryEmailAddress = primaryEmailAddress;
	}

	@Column(name = "primary_phone_number")
	public String getPrimaryPhoneNumber() {
		return primaryPhoneNumber;
	}

	public void setPrimaryPhoneNumber(String primaryPhoneNumber) {
		this.primaryPhoneNumber = primaryPhoneNumber;
	}

	@Column(name = "action")
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
