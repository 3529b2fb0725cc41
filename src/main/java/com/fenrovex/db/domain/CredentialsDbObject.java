/*
 * Audited entity holding one account's login credentials: an encrypted password hash and salt, an
 * optional third-party login, an optional reset-password OTP request and optional Google OAuth
 * details. The third-party login is made of a provider, an encrypted user id and an encrypted
 * access token. The account is the primary key through a unique one-to-one join on account_id, so
 * the inherited id accessors throw. The account, the OTP request and the OAuth details are fetched
 * eagerly on each load, and only the OAuth details are cascaded. equals and hashCode compare the
 * account by id only and leave the OAuth details out.
 */
package com.fenrovex.db.domain;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.envers.Audited;

@Entity
@Audited
@Table(name = "credentials" )
public class CredentialsDbObject extends VersionedEntity implements Serializable  {
	private static final long serialVersionUID = 1L;

	private Long createdTimestamp;
	private Long updatedTimestamp;
	
	/**
	 * Primary key of this row; it must be set before persisting.
	 */
	private AccountDbObject account; 
	private String encryptedHashedPassword;
	private String encryptedSalt;
	
	/**
	 * Not cascaded, so the referenced OTP request must already be persisted when these credentials
	 * are flushed.
	 */
	private OtpRequestDbObject resetPasswordOtpRequest;
	private ThirdParty thirdParty;
	private String encryptedThirdPartyUserId;
	private String encryptedThirdPartyAccessToken;

	/**
	 * Cascaded for every operation, so saving, merging or removing the credentials does the same
	 * to this row.
	 */
	private GoogleOAuthInfoDbObject googleOAuthInfo;
	
	public CredentialsDbObject(){}

	/**
	 * Stored by constant name, so renaming a constant breaks existing rows, while adding or
	 * reordering constants does not.
	 */
	public static enum ThirdParty{
		FACEBOOK,
		GOOGLE_PLUS;
	}
	
	/**
	 * We use the account row id as the primary key for this table, instead of having a separate id.
	 */
	@Id
	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "account_id", unique = true, nullable = false )
	public AccountDbObject getAccount() {
		return account;
	}
	public void setAccount(AccountDbObject account) {
		this.account = account;
	}

	/**
	 * No nullable setting is given, so the hash and salt columns accept null.
	 */
	@Lob
	@Column(name = "encrypted_hashed_password")
	public String getEncryptedHashedPassword() {
		return encryptedHashedPassword;
	}
	public void setEncryptedHashedPassword(String hashedPassword) {
		this.encryptedHashedPassword = hashedPassword;
	}

	@Lob
	@Column(name = "encrypted_salt")
	public String getEncryptedSalt() {
		return encryptedSalt;
	}
	public void setEncryptedSalt(String encryptedSalt) {
		this.encryptedSalt = encryptedSalt;
	}

	/**
	 * Transient and always throwing; getAccount identifies the row instead.
	 */
	@Override @Transient
	public String getId() {	throw new UnsupportedOperationException("Credentials use a FK as it's PK");}
	@Override @Transient
	public void setId(String id) {throw new UnsupportedOperationException("Credentials use a FK as it's PK");}
	
	@Override
	@Column(name = "created_timestamp", nullable = false)
	public Long getCreatedTimestamp() { return createdTimestamp; }
	@Override 
	public void setCreatedTimestamp(Long createdTimestamp) { this.createdTimestamp = createdTimestamp; }

	@Override
	@Column(name= "updated_timestamp", nullable = false)
	public Long getUpdatedTimestamp() { return updatedTimestamp; }
	@Override
	public void setUpdatedTimestamp(Long updatedTimestamp) { this.updatedTimestamp = updatedTimestamp;}

	/**
	 * Nullable, so credentials may exist without an OTP request.
	 */
	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "reset_password_otp_request_id", nullable = true )
	public OtpRequestDbObject getResetPasswordOtpRequest() {
		return resetPasswordOtpRequest;
	}
	public void setResetPasswordOtpRequest(OtpRequestDbObject resetOtpRequest) {
		this.resetPasswordOtpRequest = resetOtpRequest;
	}
	
	@Lob
	public String getEncryptedThirdPartyUserId() {
		return encryptedThirdPartyUserId;
	}
	public void setEncryptedThirdPartyUserId(
			String encryptedThirdPartyUserId) {
		this.encryptedThirdPartyUserId = encryptedThirdPartyUserId;
	}

	@Lob
	public String getEncryptedThirdPartyAccessToken() {
		return encryptedThirdPartyAccessToken;
	}
	public void setEncryptedThirdPartyAccessToken(
			String encryptedThirdPartyAccessToken) {
		this.encryptedThirdPartyAccessToken = encryptedThirdPartyAccessToken;
	}

	@Enumerated(EnumType.STRING)
	public ThirdParty getThirdParty() {
		return thirdParty;
	}
	public void setThirdParty(ThirdParty thirdParty) {
		this.thirdParty = thirdParty;
	}

	@OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@JoinColumn(name = "google_oauth_info_id", nullable = true )
	public GoogleOAuthInfoDbObject getGoogleOAuthInfo() {
		return googleOAuthInfo;
	}
	public void setGoogleOAuthInfo(GoogleOAuthInfoDbObject googleOAuth) {
		this.googleOAuthInfo = googleOAuth;
	}
	
	/**
	 * Folds nine values with multiplier 31, counting null as 0: the account's id rather than the
	 * whole account, both timestamps, the encrypted secrets, the OTP request's own hash and the
	 * provider. googleOAuthInfo is excluded, matching equals. Changing any included field changes
	 * the hash, so an instance should not be mutated while held in a hash-based collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null account and an account with a null id both contribute 0.
		result = prime * result + ((account == null) ? 0 : (account.getId() == null) ? 0 : account.getId().hashCode());
		result = prime
				* result
				+ ((createdTimestamp == null) ? 0 : createdTimestamp.hashCode());
		result = prime
				* result
				+ ((encryptedSalt == null) ? 0 : encryptedSalt
						.hashCode());
		result = prime
				* result
				+ ((encryptedThirdPartyAccessToken == null) ? 0
						: encryptedThirdPartyAccessToken.hashCode());
		result = prime
				* result
				+ ((encryptedThirdPartyUserId == null) ? 0
						: encryptedThirdPartyUserId.hashCode());
		result = prime
				* result
				+ ((encryptedHashedPassword == null) ? 0
						: encryptedHashedPassword.hashCode());
		result = prime
				* result
				+ ((resetPasswordOtpRequest == null) ? 0
						: resetPasswordOtpRequest.hashCode());
		result = prime * result
				+ ((thirdParty == null) ? 0 : thirdParty.hashCode());
		result = prime * result
				+ ((updatedTimestamp == null) ? 0 : updatedTimestamp.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CredentialsDbObject other = (CredentialsDbObject) obj;
		// Accounts are compared by id, so two distinct account objects with equal ids count as the
		// same.
		if (account == null) {
			if (other.account != null)
				return false;
		} else if( account.getId() == null) {
			if( other.account.getId() != null )
					return false;
		} else if (!account.getId().equals(other.account.getId()))
			return false;
		if (createdTimestamp == null) {
			if (other.createdTimestamp != null)
				return false;
		} else if (!createdTimestamp.equals(other.createdTimestamp))
			return false;
		if (encryptedSalt == null) {
			if (other.encryptedSalt != null)
				return false;
		} else if (!encryptedSalt
				.equals(other.encryptedSalt))
			return false;
		if (encryptedThirdPartyAccessToken == null) {
			if (other.encryptedThirdPartyAccessToken != null)
				return false;
		} else if (!encryptedThirdPartyAccessToken.equals(other.encryptedThirdPartyAccessToken))
			return false;
		if (encryptedThirdPartyUserId == null) {
			if (other.encryptedThirdPartyUserId != null)
				return false;
		} else if (!encryptedThirdPartyUserId.equals(other.encryptedThirdPartyUserId))
			return false;
		if (encryptedHashedPassword == null) {
			if (other.encryptedHashedPassword != null)
				return false;
		} else if (!encryptedHashedPassword.equals(other.encryptedHashedPassword))
			return false;
		if (resetPasswordOtpRequest == null) {
			if (other.resetPasswordOtpRequest != null)
				return false;
		} else if (!resetPasswordOtpRequest.equals(other.resetPasswordOtpRequest))
			return false;
		// Enum constants are singletons, so a reference comparison is enough, and two nulls
		// compare equal.
		if (thirdParty != other.thirdParty)
			return false;
		if (updatedTimestamp == null) {
			if (other.updatedTimestamp != null)
				return false;
		} else if (!updatedTimestamp.equals(other.updatedTimestamp))
			return false;
		return true;
	}
}
