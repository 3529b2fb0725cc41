/*
 * Entity for the pins table that holds an account's encrypted hashed pin value and encrypted pin
 * secret, audited by Envers. The account itself is the primary key, through @Id on a @OneToOne,
 * and the unique non-null account_id column allows at most one pin row per account. Both text
 * values are LOB columns that must be non-null when flushed. equals and hashCode compare all three
 * fields, including the account, so they depend on the equality defined by AccountDbObject.
 */
package com.fenrovex.db.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

/**
 * This class contains the encrypted pin data of an account.
 */
@Entity
@Audited
@Table(name = "pins")
public class PinDbObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * @return account to which this pin belongs.
     */
    @Id
    @OneToOne
    @JoinColumn(name = "account_id", nullable = false, unique = true)
    public AccountDbObject getAccount() {
        // Annotations placed on getters give this entity property access.
        return this.account;
    }

    /**
     * @param account the account to which this pin belongs.
     */
    public void setAccount(AccountDbObject account) {
        this.account = account;
    }

    private AccountDbObject account;

    /**
     * @return the encryptedHashedPinValue
     */
    @Lob
    @Column(nullable = false)
    public String getEncryptedHashedPinValue() {
        return this.encryptedHashedPinValue;
    }

    /**
     * @param encryptedHashedPinValue the encryptedHashedPinValue to set
     */
    public void setEncryptedHashedPinValue(String encryptedHashedPinValue) {
        this.encryptedHashedPinValue = encryptedHashedPinValue;
    }

    private String encryptedHashedPinValue;

    /**
     * @return the encryptedPinSecret
     */
    @Lob
    @Column(nullable = false)
    public String getEncryptedPinSecret() {
        return this.encryptedPinSecret;
    }

    /**
     * @param encryptedPinSecret the encryptedPinSecret to set
     */
    public void setEncryptedPinSecret(String encryptedPinSecret) {
        this.encryptedPinSecret = encryptedPinSecret;
    }

    private String encryptedPinSecret;

    /**
     * Folds the fields into the hash with multiplier 31, and each null field contributes 0; with
     * all three fields null the result is 31 × (31 × (31 × 1)) = 29791.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Delegates to the hashCode of the account, so the hash changes whenever the account's own
        // hash changes.
        result = prime * result + ((this.account == null) ? 0 : this.account.hashCode());
        result = prime * result
                + ((this.encryptedHashedPinValue == null) ? 0 : this.encryptedHashedPinValue.hashCode());
        result = prime * result
                + ((this.encryptedPinSecret == null) ? 0 : this.encryptedPinSecret.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of any subclass is never equal to a
        // PinDbObject.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PinDbObject other = (PinDbObject) obj;
        // Each field is compared null-safely: two nulls match, while null against a value does
        // not.
        if (this.account == null) {
            if (other.account != null) {
                return false;
            }
        } else if (!this.account.equals(other.account)) {
            return false;
        }
        if (this.encryptedHashedPinValue == null) {
            if (other.encryptedHashedPinValue != null) {
                return false;
            }
        } else if (!this.encryptedHashedPinValue.equals(other.encryptedHashedPinValue)) {
            return false;
        }
        if (this.encryptedPinSecret == null) {
            if (other.encryptedPinSecret != null) {
                return false;
            }
        } else if (!this.encryptedPinSecret.equals(other.encryptedPinSecret)) {
            return false;
        }
        return true;
    }

}
