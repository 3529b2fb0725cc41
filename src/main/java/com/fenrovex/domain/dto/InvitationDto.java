/*
 * Carries one invitation as JSON: its id, the email or phone number it went to, and the invited
 * person's account once there is one. Null fields are omitted, so an invitation without an account
 * serializes without toAccount.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An invitation sent to someone without an account, by email or by phone. Once the invited person
 * signs up, toAccount holds their account.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvitationDto extends BaseJsonObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Email and phone number are independent fields, and nothing here requires exactly one of them
     * to be set.
     */
    private String email;
    private String phoneNumber;
    private AccountDto toAccount;

    @JsonProperty
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @JsonProperty
    public AccountDto getToAccount() {
        return toAccount;
    }

    public void setToAccount(AccountDto toAccount) {
        this.toAccount = toAccount;
    }
}
