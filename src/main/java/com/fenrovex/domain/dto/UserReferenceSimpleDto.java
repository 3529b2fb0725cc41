/*
 * Flat reference to a user by account id, encrypted phone number and encrypted email, all as
 * strings, built with setters that return this for chaining. NON_EMPTY leaves out null and empty
 * strings, so new UserReferenceSimpleDto().setAccountId("a1") serializes with only accountId.
 * Unknown input fields are ignored.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserReferenceSimpleDto {

    private String accountId;
    private String encryptedPhoneNumber;
    private String encryptedEmail;

    public String getAccountId() {
        return accountId;
    }

    public UserReferenceSimpleDto setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public String getEncryptedPhoneNumber() {
        return encryptedPhoneNumber;
    }

    public UserReferenceSimpleDto setEncryptedPhoneNumber(String encryptedPhoneNumber) {
        this.encryptedPhoneNumber = encryptedPhoneNumber;
        return this;
    }

    public String getEncryptedEmail() {
        return encryptedEmail;
    }

    public UserReferenceSimpleDto setEncryptedEmail(String encryptedEmail) {
        this.encryptedEmail = encryptedEmail;
        return this;
    }
}
