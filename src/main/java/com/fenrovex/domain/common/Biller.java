/*
 * Holds a bill payee's details as plain fields behind getters and setters, with no checks or
 * defaults, so every field starts null and may stay null. Nothing here encrypts or decrypts: the
 * fields named encrypted hold whatever string was set and return it unchanged.
 */
package com.fenrovex.domain.common;

/**
 * The outside payee of a bill, paid by check or ACH. The pay-to name and account number are held
 * symmetrically encrypted.
 */
public class Biller {

    private String id;
    private String name;
    private String accountNumber;
    private String encryptedPayToName;
    private String encryptedPhoneNumber;
    /**
     * The getter and setter share this address object rather than copying it, so a change made
     * through either reference is seen by the other.
     */
    private Address address;
    private String logo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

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

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
