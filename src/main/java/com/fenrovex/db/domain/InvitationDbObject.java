package com.fenrovex.db.domain;

import com.fenrovex.utils.DateTimeUtil;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * Persistent invitation from an account to an email address or a phone number. toAccount stays
 * null until the invitee signs up and the invitation is linked to the new account.
 */
@Entity
@Table(name = "invitations")
@Audited
public class InvitationDbObject {

    private String id;
    /**
     * Email and phone number are both optional columns. Nothing here requires either to be set.
     */
    private String email;
    private String phoneNumber;
    private AccountDbObject fromAccount;
    private AccountDbObject toAccount;
    private Long createdTimestamp;

    /**
     * A new invitation is stamped with the current UTC time; Hibernate replaces it with the
     * stored value when loading.
     */
    public InvitationDbObject() {
        // Epoch milliseconds do not depend on the zone, so the UTC choice does not change the
        // stored number.
        this.createdTimestamp = DateTimeUtil.nowUtc().getMillis();
    }

    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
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

    /**
     * Nullable, so an invitation can be saved without a sender.
     */
    @ManyToOne
    @JoinColumn(name = "from_account_id", nullable = true)
    public AccountDbObject getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(AccountDbObject fromAccount) {
        this.fromAccount = fromAccount;
    }

    @ManyToOne
    @JoinColumn(name = "to_account_id", nullable = true)
    public AccountDbObject getToAccount() {
        return toAccount;
    }

    public void setToAccount(AccountDbObject toAccount) {
        this.toAccount = toAccount;
    }

    /**
     * Unlike the VersionedEntity classes, there is no non-null constraint. A null passed to the
     * setter is saved as null.
     */
    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }
}
