/*
 * Holds Google sign-in data, namely an email, an ID token and an OAuth token. The Java names carry
 * an "encrypted" prefix, while the JSON keys are email, idToken and oauthToken. equals and
 * hashCode compare all three strings, which lets CredentialsDto include this object in its own
 * equality and hash.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoogleOAuthInfoDto implements Serializable {
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
    
    /**
     * Serialized as "email". The setter has no annotation but shares the getter's property, so
     * reading "email" fills this field as well.
     */
    private String encryptedEmail;
    private String encryptedIdToken;
    /**
     * Serialized as "oauthToken" with a lower-case "a"; an input key spelled any other way is
     * skipped as unknown rather than read.
     */
    private String encryptedOAuthToken;
    
    /**
     * Default constructor
     */
    public GoogleOAuthInfoDto() {
    }

    /**
     * @return the email
     */
    @JsonProperty(value="email")
    public String getEncryptedEmail() {
        return encryptedEmail;
    }

    /**
     * @param encryptedEmail the encryptedEmail to set
     */
    public void setEncryptedEmail(String encryptedEmail) {
        this.encryptedEmail = encryptedEmail;
    }

    /**
     * @return the idToken
     */
    @JsonProperty(value="idToken")
    public String getEncryptedIdToken() {
        return encryptedIdToken;
    }

    /**
     * @param encryptedIdToken the encryptedIdToken to set
     */
    public void setEncryptedIdToken(String encryptedIdToken) {
        this.encryptedIdToken = encryptedIdToken;
    }

    /**
     * @return the encryptedOAuthToken
     */
    @JsonProperty(value="oauthToken")
    public String getEncryptedOAuthToken() {
        return encryptedOAuthToken;
    }

    /**
     * @param encryptedOAuthToken the encryptedOAuthToken to set
     */
    public void setEncryptedOAuthToken(String encryptedOAuthToken) {
        this.encryptedOAuthToken = encryptedOAuthToken;
    }
    
    
    
    /**
     * With all three fields null, the result is 31^3 = 29791; each non-null string folds its own
     * hash into the 31-based chain.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((encryptedEmail == null) ? 0 : encryptedEmail.hashCode());
		result = prime * result + ((encryptedIdToken == null) ? 0 : encryptedIdToken.hashCode());
		result = prime * result + ((encryptedOAuthToken == null) ? 0 : encryptedOAuthToken.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes means a subclass instance is never equal. After that, the three
		// strings must each match, with two nulls counting as equal.
		if (getClass() != obj.getClass())
			return false;
		GoogleOAuthInfoDto other = (GoogleOAuthInfoDto) obj;
		if (encryptedEmail == null) {
			if (other.encryptedEmail != null)
				return false;
		} else if (!encryptedEmail.equals(other.encryptedEmail))
			return false;
		if (encryptedIdToken == null) {
			if (other.encryptedIdToken != null)
				return false;
		} else if (!encryptedIdToken.equals(other.encryptedIdToken))
			return false;
		if (encryptedOAuthToken == null) {
			if (other.encryptedOAuthToken != null)
				return false;
		} else if (!encryptedOAuthToken.equals(other.encryptedOAuthToken))
			return false;
		return true;
	}

	
	
}
