/*
 * References a user by email address or phone number, plus an optional account id. Each
 * single-argument constructor fills exactly one of the two contact fields, and NON_NULL leaves the
 * other one out of JSON. In JSON the contact fields are named encryptedEmailAddress and
 * encryptedPhoneNumber, while Java callers use getEmailAddress and getPhoneNumber.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserReference extends BaseJsonObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private String encryptedEmailAddress;
    private PhoneNumberDto encryptedPhoneNumber;
    private String accountId;

    public UserReference() {
        super();
    }

    public UserReference(final String emailAddress) {
        this.encryptedEmailAddress = emailAddress;
    }

    public UserReference(final PhoneNumberDto phoneNumber) {
        this.encryptedPhoneNumber = phoneNumber;
    }

    /**
     * The explicit name ties this getter, and the matching setEmailAddress, to the
     * encryptedEmailAddress JSON field; without it Jackson would use emailAddress.
     */
    @JsonProperty("encryptedEmailAddress")
    public String getEmailAddress() {
        return encryptedEmailAddress;
    }

    public void setEmailAddress(final String email) {
        this.encryptedEmailAddress = email;
    }

    @JsonProperty("encryptedPhoneNumber")
    public PhoneNumberDto getPhoneNumber() {
        return encryptedPhoneNumber;
    }

    public void setPhoneNumber(final PhoneNumberDto phoneNumberDto) {
        this.encryptedPhoneNumber = phoneNumberDto;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public void setAccountId(final String accountId) {
        this.accountId = accountId;
    }

    @Override
    public String toString() {
        // The email value is never printed, only a fixed mask when one is set. The phone number
        // prints through its own toString, and accountId is not printed at all.
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        if (encryptedEmailAddress != null) {
            toStringHelper.add("emailAddress", "********* redacted *********");
        }
        if (encryptedPhoneNumber != null) {
            toStringHelper.add("phoneNumber", this.encryptedPhoneNumber.toString());
        }
        return toStringHelper.toString();
    }
}
