/*
 * Carries a password change as four plain strings behind getters and setters: the current
 * password's hash and salt, and the new hash with its salt. Nothing is checked or transformed
 * here. The JSON keys follow the bean property names, null fields are left out of the output, and
 * unknown keys are ignored on input.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangePasswordDto extends BaseJsonObject implements Serializable {
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /**
     * The fields come in two pairs, the current hash with its salt and the new hash with its salt;
     * each field is set on its own, and any of them may be null.
     */
    private String currentPasswordHash;
    private String currentSalt;
    
    /**
     * The new pair's names carry an "encrypted" prefix, but the values are stored exactly as they
     * are set.
     */
    private String encryptedNewPasswordHash;
    private String encryptedNewPasswordHashSalt;
    
    

    /**
     * @return the currentPasswordHash
     */
    public String getCurrentPasswordHash() {
        return currentPasswordHash;
    }

    /**
     * @param currentPasswordHash the currentPasswordHash to set
     */
    public void setCurrentPasswordHash(String currentPasswordHash) {
        this.currentPasswordHash = currentPasswordHash;
    }

    /**
     * @return the currentSalt
     */
    public String getCurrentSalt() {
        return currentSalt;
    }

    /**
     * @param currentSalt the currentSalt to set
     */
    public void setCurrentSalt(String currentSalt) {
        this.currentSalt = currentSalt;
    }

    /**
     * @return the encryptedNewPasswordHash
     */
    public String getEncryptedNewPasswordHash() {
        return encryptedNewPasswordHash;
    }

    /**
     * @param encryptedNewPasswordHash the encryptedNewPasswordHash to set
     */
    public void setEncryptedNewPasswordHash(String encryptedNewPasswordHash) {
        this.encryptedNewPasswordHash = encryptedNewPasswordHash;
    }

    /**
     * @return the encryptedNewPasswordHashSalt
     */
    public String getEncryptedNewPasswordHashSalt() {
        return encryptedNewPasswordHashSalt;
    }

    /**
     * @param encryptedNewPasswordHashSalt the encryptedNewPasswordHashSalt to set
     */
    public void setEncryptedNewPasswordHashSalt(String encryptedNewPasswordHashSalt) {
        this.encryptedNewPasswordHashSalt = encryptedNewPasswordHashSalt;
    }
    
}
