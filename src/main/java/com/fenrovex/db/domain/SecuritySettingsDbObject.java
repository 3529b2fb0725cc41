/*
 * Maps the audited security_settings table, one row per account, linked through a unique
 * account_id column. The id and timestamp accessors override those declared by VersionedEntity and
 * add the mapping annotations here. OTP actions live in a separate collection table keyed by this
 * row's id, while the transmission mode, authorization type and phone-list flag are nullable
 * columns.
 */
package com.fenrovex.db.domain;

import com.fenrovex.domain.common.Action;
import com.fenrovex.domain.common.SecuritySettings;

import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * Security settings of one account: how OTPs are sent, which actions need one, and the extra
 * authorization asked for.
 */
@Entity
@Audited
@Table(name = "security_settings")
public class SecuritySettingsDbObject extends VersionedEntity {

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	private AccountDbObject account;
	private SecuritySettings.OtpTransmission otpTransmission;
	private List<Action> otpNecessaryActions;
	private SecuritySettings.AdditionalAuthorizationType additionalAuthorizationType;
	private Boolean accessToPhoneList;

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
	 * Not-null column: the created timestamp must be set before the first insert, or the save
	 * fails.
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
	 * No cascade here, so the account must already be persisted; the unique constraint rejects a
	 * second settings row for the same account.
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
	 * Stored by constant name, so renaming an OtpTransmission constant leaves existing rows
	 * holding a name that no longer maps.
	 */
	@Enumerated(EnumType.STRING)
	@Column(nullable = true)
	public SecuritySettings.OtpTransmission getOtpTransmission() {
		return otpTransmission;
	}

	public void setOtpTransmission(SecuritySettings.OtpTransmission otpTransmission) {
		this.otpTransmission = otpTransmission;
	}

	/**
	 * One row per action, stored by name.
	 */
	@ElementCollection
	@CollectionTable(name = "security_settings_otp_actions", joinColumns = @JoinColumn(name = "security_settings_id", nullable = false))
	@Enumerated(EnumType.STRING)
	@Column(name = "otp_necessary_action")
	public List<Action> getOtpNecessaryActions() {
		return otpNecessaryActions;
	}

	/**
	 * Rows in the collection table follow this list's contents when the entity is saved; with no
	 * order column, the list order is not stored.
	 */
	public void setOtpNecessaryActions(List<Action> otpNecessaryActions) {
		this.otpNecessaryActions = otpNecessaryActions;
	}

	/**
	 * Also stored by name; null means no additional authorization type is set.
	 */
	@Enumerated(EnumType.STRING)
	@Column(nullable = true)
	public SecuritySettings.AdditionalAuthorizationType getAdditionalAuthorizationType() {
		return additionalAuthorizationType;
	}

	public void setAdditionalAuthorizationType(SecuritySettings.AdditionalAuthorizationType additionalAuthorizationType) {
		this.additionalAuthorizationType = additionalAuthorizationType;
	}

	/**
	 * Nullable wrapper, so the flag can be absent as well as true or false.
	 */
	@Column(nullable = true)
	public Boolean getAccessToPhoneList() {
		return accessToPhoneList;
	}

	public void setAccessToPhoneList(Boolean accessToPhoneList) {
		this.accessToPhoneList = accessToPhoneList;
	}
}
