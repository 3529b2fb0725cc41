/*
 * Maps one account's three notification switches, each a flag that turns off every email, text or
 * push message. The account link is one-to-one on a unique column, so a second settings row for
 * the same account fails on insert. Changes must therefore load and update the existing row.
 * Envers records each revision.
 */
package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * Notification opt-outs of one account. A new row has every channel enabled.
 */
@Entity
@Audited
@Table(name = "notification_settings")
public class NotificationSettingsDbObject extends VersionedEntity {

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	private AccountDbObject account;
	/**
	 * These defaults are field initialisers, so they apply to objects built with new; a loaded row
	 * takes the stored values instead.
	 */
	private Boolean disableAllEmailNotifications = false;
	private Boolean disableAllTextNotifications = false;
	private Boolean disableAllPushNotifications = false;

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
	 * Unique and not null: exactly one account per row and at most one row per account. Nothing
	 * cascades, so the account must already be stored.
	 */
	@OneToOne
	@JoinColumn(name = "account_id", nullable = false, unique = true)
	public AccountDbObject getAccount() {
		return account;
	}

	public void setAccount(AccountDbObject account) {
		this.account = account;
	}

	/**
	 * Returns the Boolean wrapper, so a caller that unboxes a null passed to the setter gets a
	 * NullPointerException. Such a null would also fail the not-null column at flush.
	 */
	@Column(nullable = false)
	public Boolean getDisableAllEmailNotifications() {
		return disableAllEmailNotifications;
	}

	public void setDisableAllEmailNotifications(Boolean disableAllEmailNotifications) {
		this.disableAllEmailNotifications = disableAllEmailNotifications;
	}

	@Column(nullable = false)
	public Boolean getDisableAllTextNotifications() {
		return disableAllTextNotifications;
	}

	public void setDisableAllTextNotifications(Boolean disableAllTextNotifications) {
		this.disableAllTextNotifications = disableAllTextNotifications;
	}

	@Column(nullable = false)
	public Boolean getDisableAllPushNotifications() {
		return disableAllPushNotifications;
	}

	public void setDisableAllPushNotifications(Boolean disableAllPushNotifications) {
		this.disableAllPushNotifications = disableAllPushNotifications;
	}
}
