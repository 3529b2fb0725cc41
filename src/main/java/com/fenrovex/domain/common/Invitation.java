package com.fenrovex.domain.common;

import com.fenrovex.utils.DateTimeUtil;

/**
 * An invitation from an account to someone reached by email or phone. toAccount is set once the
 * invited person has an account.
 */
public class Invitation {

    private String id;
    /**
     * Neither email nor phoneNumber is required by this class; either, both or none may be set.
     */
    private String email;
    private String phoneNumber;
    private Account fromAccount;
    private Account toAccount;

    /**
     * Creation time in UTC milliseconds, set when the object is made; a stored invitation keeps
     * its stored value when mapped.
     */
    private Long createdTimestamp = DateTimeUtil.nowUtc().getMillis();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Account getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(Account fromAccount) {
        this.fromAccount = fromAccount;
    }

    public Account getToAccount() {
        return toAccount;
    }

    public void setToAccount(Account toAccount) {
        this.toAccount = toAccount;
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    /**
     * Accepts null, which replaces the construction-time value. The value keeps the initializer's
     * unit: epoch milliseconds, UTC.
     */
    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }
}
