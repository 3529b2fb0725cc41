/*
 * Maps an outside payee to the billers table, with Envers keeping its revision history. A biller
 * holds a name, account number, pay-to name, phone number, logo and an optional address row that
 * it owns. The id is a uuid2 string generated on insert. The address joins through the nullable
 * address_id column.
 */
package com.fenrovex.db.domain;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * Persistent outside payee of a funding plan. The name, pay-to name and account number hold
 * encrypted values, so they are large objects.
 */
@Entity
@Table(name = "billers")
@Audited
public class BillerDbObject {

    private String id;
    private String name;
    private String accountNumber;
    private String encryptedPayToName;
    private String encryptedPhoneNumber;
    private AddressDbObject address;
    private String logo;

    /**
     * Null until the first save, when the uuid2 generator assigns it.
     */
    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Lob
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Lob
    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @Lob
    public String getEncryptedPayToName() {
        return encryptedPayToName;
    }

    public void setEncryptedPayToName(String encryptedPayToName) {
        this.encryptedPayToName = encryptedPayToName;
    }

    public String getEncryptedPhoneNumber() {
        return encryptedPhoneNumber;
    }

    public void setEncryptedPhoneNumber(String encryptedPhoneNumber) {
        this.encryptedPhoneNumber = encryptedPhoneNumber;
    }

    /**
     * Saved and deleted with the biller; replacing it deletes the old address row.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "address_id", nullable = true)
    public AddressDbObject getAddress() {
        return address;
    }

    /**
     * Setting null also deletes the old address row on flush and leaves address_id empty, which
     * the column allows.
     */
    public void setAddress(AddressDbObject address) {
        this.address = address;
    }

    /**
     * Plain string column with no annotation, nullable under the defaults.
     */
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
