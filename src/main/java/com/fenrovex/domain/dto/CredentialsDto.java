/*
 * Holds a user's login credentials. These are either a password hash with its salt, or a
 * third-party identity made of a ThirdParty value, a user id and an access token, plus optional
 * Google OAuth data. Unlike its sibling DTOs, it does not extend BaseJsonObject. The password hash
 * lives in one field behind two getter and setter pairs, so both names always read and write the
 * same value. equals and hashCode cover all six fields, so instances compare by content and can
 * serve as hash keys.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * <p>
 * Defines credentials of user (hashed password, third-party credentials)
 * </p>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CredentialsDto implements Serializable {
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /***
     * Enum defining third parties that can be used as identity providers for a given User.
     * 
     * 
     */
    public enum ThirdParty {
        /***
         * FACEBOOK
         * 
         *
         */
        FACEBOOK,
        /***
        * GOOGLE PLUS
        * 
        */
        GOOGLE_PLUS,
    }

    /**
     * Backs both the encryptedHashedPassword accessors and the hashedPassword accessors.
     */
    private String encryptedHashedPassword;
    private String encryptedSalt;
    private ThirdParty thirdParty;
    private String encryptedThirdPartyUserId;
    private String encryptedThirdPartyAccessToken;
    private GoogleOAuthInfoDto googleOAuthInfo;

    /**
     * Leaves every field null, which gives Jackson an instance to fill through the setters.
     */
    public CredentialsDto() {

    }

    /**
     * getEncryptedHashedPassword
     * 
     * @return
     * 
     */
    @JsonProperty
    public String getEncryptedHashedPassword() {
        return encryptedHashedPassword;
    }

    /**
     * setEncryptedHashedPassword
     * 
     * @param hashedPassword
     * 
     */
    public void setEncryptedHashedPassword(String hashedPassword) {
        this.encryptedHashedPassword = hashedPassword;
    }

    @JsonProperty
    public String getHashedPassword() {
        return encryptedHashedPassword;
    }

    /**
     * setHashedPassword
     * 
     * @param hashedPassword
     * 
     */
    public void setHashedPassword(String hashedPassword) {
        this.encryptedHashedPassword = hashedPassword;
    }

    /**
     * getEncryptedSalt
     * 
     * @return
     * 
     */
    @JsonProperty
    public String getEncryptedSalt() {
        return encryptedSalt;
    }

    /**
     * setEncryptedSalt
     * 
     * @param encryptedSalt
     * 
     */
    public void setEncryptedSalt(String encryptedSalt) {
        this.encryptedSalt = encryptedSalt;
    }

    /**
     * getEncryptedThirdPartyUserId
     * 
     * @return
     * 
     */
    public String getEncryptedThirdPartyUserId() {
        // This getter has no @JsonProperty, but Jackson still detects public getters, so this
        // value and the other third-party values appear in the JSON under their bean names.
        return encryptedThirdPartyUserId;
    }

    /**
     * setEncryptedThirdPartyUserId
     * 
     * @param encryptedThirdPartyUserId
     * 
     */
    public void setEncryptedThirdPartyUserId(String encryptedThirdPartyUserId) {
        this.encryptedThirdPartyUserId = encryptedThirdPartyUserId;
    }

    /**
     * getEncryptedThirdPartyAccessToken
     * 
     * @return
     * 
     */
    public String getEncryptedThirdPartyAccessToken() {
        return encryptedThirdPartyAccessToken;
    }

    /**
     * setEncryptedThirdPartyAccessToken
     * 
     * @param encryptedThirdPartyAccessToken
     * 
     */
    public void setEncryptedThirdPartyAccessToken(String encryptedThirdPartyAccessToken) {
        this.encryptedThirdPartyAccessToken = encryptedThirdPartyAccessToken;
    }

    /**
     * getThirdParty
     * 
     * @return
     * 
     */
    public ThirdParty getThirdParty() {
        return thirdParty;
    }

    /**
     * setThirdParty
     * 
     * @param thirdParty
     * 
     */
    public void setThirdParty(ThirdParty thirdParty) {
        this.thirdParty = thirdParty;
    }
    /**
     * getGoogleOAuthInfo
     * @return
     */
    public GoogleOAuthInfoDto getGoogleOAuthInfo() {
        return googleOAuthInfo;
    }
    /**
     * setGoogleOAuthInfo
     * @param googleOAuthInfo
     */
    public void setGoogleOAuthInfo(GoogleOAuthInfoDto googleOAuthInfo) {
        this.googleOAuthInfo = googleOAuthInfo;
    }

    
    
    /**
     * Combines the six field hashes with the multiplier 31, counting a null as 0; with every field
     * null, the result is 31^6 = 887503681. Changing a field changes the hash, so an instance
     * should not be changed while it sits in a hash-based collection.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((encryptedHashedPassword == null) ? 0 : encryptedHashedPassword.hashCode());
		result = prime * result + ((encryptedSalt == null) ? 0 : encryptedSalt.hashCode());
		result = prime * result + ((encryptedThirdPartyAccessToken == null) ? 0 : encryptedThirdPartyAccessToken.hashCode());
		result = prime * result + ((encryptedThirdPartyUserId == null) ? 0 : encryptedThirdPartyUserId.hashCode());
		result = prime * result + ((googleOAuthInfo == null) ? 0 : googleOAuthInfo.hashCode());
		result = prime * result + ((thirdParty == null) ? 0 : thirdParty.hashCode());
		return result;
	}

	/**
	 * Compares getClass rather than using instanceof, so an instance never equals an instance of a
	 * subclass. The strings and googleOAuthInfo are compared with equals, with two nulls counting
	 * as equal; thirdParty is compared by identity, which is enough for enum constants.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CredentialsDto other = (CredentialsDto) obj;
		if (encryptedHashedPassword == null) {
			if (other.encryptedHashedPassword != null)
				return false;
		} else if (!encryptedHashedPassword.equals(other.encryptedHashedPassword))
			return false;
		if (encryptedSalt == null) {
			if (other.encryptedSalt != null)
				return false;
		} else if (!encryptedSalt.equals(other.encryptedSalt))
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
		if (googleOAuthInfo == null) {
			if (other.googleOAuthInfo != null)
				return false;
		} else if (!googleOAuthInfo.equals(other.googleOAuthInfo))
			return false;
		if (thirdParty != other.thirdParty)
			return false;
		return true;
	}

	

}
