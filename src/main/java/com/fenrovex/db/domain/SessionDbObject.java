/*
 * Maps the audited sessions table: each row ties one account to the device and client session
 * currently using it, with the CSRF token, encrypted session secret and start time of that
 * sign-in. The id and timestamp accessors override VersionedEntity's and carry the mapping here.
 * Only the timestamps and the task-switch flag are required columns; the per-sign-in fields are
 * nullable so they can be emptied without deleting the row.
 */
package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * The session row of an account, reused across sign-ins. Logging out clears the client session
 * id, CSRF token, secret, device and start time but keeps the row.
 */
@Entity
@Audited
@Table(name = "sessions")
public class SessionDbObject extends VersionedEntity {

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	private AccountDbObject account;
	private DeviceDbObject device;
	/**
	 * Unique column, so a given client session id can belong to at most one row.
	 */
	private String currentSessionId;
	private String csrfToken;
	private String encryptedSessionSecret;
	private Long sessionStartedTimestamp;
	private Boolean taskSwitchSession;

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
	 * Not-null: the created timestamp must be set before the first insert.
	 */
	@Override
	@Column(nullable = false)
	public Long getCreatedTimestamp() {
		return createdTimestamp;
	}

	@Override
	public void setCreatedTimestamp(Long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	@Override
	@Column(nullable = false)
	public Long getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	@Override
	public void setUpdatedTimestamp(Long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	/**
	 * One session per account. The column is named account_id, which SessionDao's HQL uses
	 * directly.
	 */
	@OneToOne
	@JoinColumn(name = "account_id", nullable = true, unique = true)
	public AccountDbObject getAccount() {
		return account;
	}

	public void setAccount(AccountDbObject account) {
		this.account = account;
	}

	/**
	 * Not cascaded: SessionDao saves a new device before the session that refers to it.
	 */
	@ManyToOne
	@JoinColumn(name = "device_id", nullable = true)
	public DeviceDbObject getDevice() {
		return device;
	}

	public void setDevice(DeviceDbObject device) {
		this.device = device;
	}

	@Column(nullable = true, unique = true)
	public String getCurrentSessionId() {
		return currentSessionId;
	}

	public void setCurrentSessionId(String currentSessionId) {
		this.currentSessionId = currentSessionId;
	}

	@Column(nullable = true)
	public String getCsrfToken() {
		return csrfToken;
	}

	public void setCsrfToken(String csrfToken) {
		this.csrfToken = csrfToken;
	}

	@Lob
	@Column(nullable = true)
	public String getEncryptedSessionSecret() {
		return encryptedSessionSecret;
	}

	public void setEncryptedSessionSecret(String encryptedSessionSecret) {
		this.encryptedSessionSecret = encryptedSessionSecret;
	}

	@Column(nullable = true)
	public Long getSessionStartedTimestamp() {
		return sessionStartedTimestamp;
	}

	public void setSessionStartedTimestamp(Long sessionStartedTimestamp) {
		this.sessionStartedTimestamp = sessionStartedTimestamp;
	}

	/**
	 * Required, and a wrapper type: a session saved while taskSwitchSession is still null fails
	 * the not-null constraint.
	 */
	@Column(nullable = false)
	public Boolean getTaskSwitchSession() {
		return taskSwitchSession;
	}

	public void setTaskSwitchSession(Boolean taskSwitchSession) {
		this.taskSwitchSession = taskSwitchSession;
	}
}
