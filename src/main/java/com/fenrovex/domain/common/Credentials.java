/*
 * Holds a user's login secrets (password hash and salt, third-party identity and token,
 * reset-password OTP request and Google OAuth details) and converts them to and from database and
 * DTO objects through shared Orika mappers. Values arriving from a DTO are re-encrypted from
 * public-key to symmetric form, while the path out to a DTO first decrypts the salt in place.
 * equals and hashCode cover all ten instance fields, so any in-place change to a secret alters
 * both.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.CredentialsDbObject;
import com.fenrovex.domain.dto.CredentialsDto;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;

import ma.glasnost.orika.MapperFacade;

import org.joda.time.DateTime;

public class Credentials {
	public static enum ThirdParty{FACEBOOK, GOOGLE_PLUS}
	
	/**
	 * Both mappers are static and shared by every instance; mapping copies matching properties
	 * into a new object of the target class.
	 */
	private final static MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;
	private final static MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;

	public Credentials() {
	}

	private DateTime createdTimestamp;
	private DateTime updatedTimestamp;
	private Account account;
	/**
	 * The encrypted fields hold symmetric ciphertext after recrypt; the salt holds plain text
	 * after toDto.
	 */
	private String encryptedHashedPassword;
	private String encryptedSalt;
	private OtpRequest resetPasswordOtpRequest;
	private ThirdParty thirdParty;
	private String encryptedThirdPartyUserId;
	private String encryptedThirdPartyAccessToken;
	private GoogleOAuthInfo googleOAuthInfo;
        
        /**
         * Replaces the salt, hashed password and third-party access token with their symmetric
         * re-encryptions; the third-party user id is not touched here.
         */
        public void recrypt() {
		encryptedSalt = StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(encryptedSalt);
		encryptedHashedPassword = StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(encryptedHashedPassword);
                encryptedThirdPartyAccessToken = StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(encryptedThirdPartyAccessToken);
                // Guarded because the OAuth info may be absent; when present it is asked to
                // recrypt as well.
                if(googleOAuthInfo != null)
                    googleOAuthInfo.recrypt();
	}
        
	/**
	 * Maps into a fresh database object with no encryption step, so fields are stored in whatever
	 * form they currently hold.
	 */
	public CredentialsDbObject toDbObject() {
		return DB_MAPPER.map(this, CredentialsDbObject.class);
	}

	/**
	 * The reverse mapping also skips recrypt and decrypt, keeping whatever form the database
	 * object holds.
	 */
	public static Credentials fromDbObject(CredentialsDbObject dbObj) {
		return DB_MAPPER.map(dbObj, Credentials.class);
	}
        
	public static Credentials fromDtoObject(CredentialsDto dto) {
		// Maps first and re-encrypts after, so the mapped object briefly holds the DTO's
		// public-key values; callers only receive the symmetric form.
		Credentials creds = DTO_MAPPER.map(dto, Credentials.class);
                creds.recrypt();
		return creds;
	}

        // Only the salt is decrypted, in place.
        private void decrypt() {
		// After this runs the field holds the decrypted salt, and hashCode and equals reflect that
		// value.
		encryptedSalt = StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedSalt);
	}
        
	/**
	 * Decrypts before mapping so the DTO receives the plain salt, while the hashed password and
	 * token go out in their stored encrypted form. Because this mutates the instance, the object
	 * afterward differs from what the database holds.
	 */
	public CredentialsDto toDto() {
                decrypt();
		return DTO_MAPPER.map(this, CredentialsDto.class);
	}

	public DateTime getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(DateTime createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public DateTime getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	public void setUpdatedTimestamp(DateTime updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public String getEncryptedHashedPassword() {
		return encryptedHashedPassword;
	}

	public void setEncryptedHashedPassword(String hashedPassword) {
		this.encryptedHashedPassword = hashedPassword;
	}

	public String getEncryptedSalt() {
		return encryptedSalt;
	}

	public void setEncryptedSalt(String encryptedSalt) {
		this.encryptedSalt = encryptedSalt;
	}

	public OtpRequest getResetPasswordOtpRequest() {
		return resetPasswordOtpRequest;
	}

	public void setResetPasswordOtpRequest(OtpRequest resetPasswordOtpRequest) {
		this.resetPasswordOtpRequest = resetPasswordOtpRequest;
	}

	public String getEncryptedThirdPartyUserId() {
		return encryptedThirdPartyUserId;
	}

	public void setEncryptedThirdPartyUserId(String encryptedThirdPartyUserId) {
		this.encryptedThirdPartyUserId = encryptedThirdPartyUserId;
	}

	public String getEncryptedThirdPartyAccessToken() {
		return encryptedThirdPartyAccessToken;
	}

	public void setEncryptedThirdPartyAccessToken(
			String encryptedThirdPartyAccessToken) {
		this.encryptedThirdPartyAccessToken = encryptedThirdPartyAccessToken;
	}

	public ThirdParty getThirdParty() {
		return thirdParty;
	}

	public void setThirdParty(ThirdParty thirdParty) {
		this.thirdParty = thirdParty;
	}

	public GoogleOAuthInfo getGoogleOAuthInfo() {
		return googleOAuthInfo;
	}

	public void setGoogleOAuthInfo(GoogleOAuthInfo googleOAuthInfo) {
		this.googleOAuthInfo = googleOAuthInfo;
	}

	@Override
	public int hashCode() {
		// A 31-multiplier fold over all ten fields, with null contributing 0; the order of the
		// fields affects the resulting value.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((account == null) ? 0 : account.hashCode());
		result = prime
				* result
				+ ((createdTimestamp == null) ? 0 : createdTimestamp.hashCode());
		result = prime
				* result
				+ ((encryptedHashedPassword == null) ? 0
						: encryptedHashedPassword.hashCode());
		result = prime * result
				+ ((encryptedSalt == null) ? 0 : encryptedSalt.hashCode());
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
				+ ((googleOAuthInfo == null) ? 0 : googleOAuthInfo.hashCode());
		result = prime
				* result
				+ ((resetPasswordOtpRequest == null) ? 0
						: resetPasswordOtpRequest.hashCode());
		result = prime * result
				+ ((thirdParty == null) ? 0 : thirdParty.hashCode());
		result = prime
				* result
				+ ((updatedTimestamp == null) ? 0 : updatedTimestamp.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// The same class is required, so a subclass instance never equals a Credentials; each
		// object field is compared null-safely with equals.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Credentials other = (Credentials) obj;
		if (account == null) {
			if (other.account != null)
				return false;
		} else if (!account.equals(other.account))
			return false;
		if (createdTimestamp == null) {
			if (other.createdTimestamp != null)
				return false;
		} else if (!createdTimestamp.equals(other.createdTimestamp))
			return false;
		if (encryptedHashedPassword == null) {
			if (other.encryptedHashedPassword != null)
				return false;
		} else if (!encryptedHashedPassword
				.equals(other.encryptedHashedPassword))
			return false;
		if (encryptedSalt == null) {
			if (other.encryptedSalt != null)
				return false;
		} else if (!encryptedSalt.equals(other.encryptedSalt))
			return false;
		if (encryptedThirdPartyAccessToken == null) {
			if (other.encryptedThirdPartyAccessToken != null)
				return false;
		} else if (!encryptedThirdPartyAccessToken
				.equals(other.encryptedThirdPartyAccessToken))
			return false;
		if (encryptedThirdPartyUserId == null) {
			if (other.encryptedThirdPartyUserId != null)
				return false;
		} else if (!encryptedThirdPartyUserId
				.equals(other.encryptedThirdPartyUserId))
			return false;
		if (googleOAuthInfo == null) {
			if (other.googleOAuthInfo != null)
				return false;
		} else if (!googleOAuthInfo.equals(other.googleOAuthInfo))
			return false;
		if (resetPasswordOtpRequest == null) {
			if (other.resetPasswordOtpRequest != null)
				return false;
		} else if (!resetPasswordOtpRequest.equals(other.resetPasswordOtpRequest))
			return false;
		// Enum constants are singletons, so identity comparison suffices and handles null on
		// either side.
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
