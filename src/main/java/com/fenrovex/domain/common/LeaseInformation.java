/*
 * Holds the terms of a household's lease as plain nullable fields: dates as Joda DateTime, amounts
 * as Money, counts as Integer, plus a set of contacts and the property address. Its one behaviour,
 * decrypt, works in place on the two parts that carry encrypted data and is called from
 * Household.decrypt. Nothing here checks that dates are ordered or amounts positive, so callers
 * must not rely on that.
 */
package com.fenrovex.domain.common;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * The lease of a household's home: dates, rent, deposits and fees, and related contacts.
 */
public class LeaseInformation {

    private String id;
    /**
     * The three lease dates are independent; none is derived from another or checked against the
     * others here.
     */
    private DateTime leaseStartTimestamp;
    private DateTime renewalNoticeDueTimestamp;
    private DateTime terminationTimestamp;
    /**
     * Every Money field may be null. Money carries its own currency, so these amounts combine
     * through Money.add or minus only when their currencies match; otherwise those calls throw.
     */
    private Money monthlyRent;
    private Money depositAmount;
    private String stateAbbreviation;
    private Address propertyAddress;
    /**
     * A plain count with no range check. It pairs with lateFeeAmount, but the two are not tied
     * together in this class.
     */
    private Integer daysBeforeLateFee;
    private Money lateFeeAmount;
    private Money cleaningFeeAmount;
    /**
     * Starts as an empty set, yet setContacts accepts null, hence the null check in decrypt.
     * Duplicates are judged by Contact's equals and hashCode.
     */
    private Set<Contact> contacts = new HashSet<Contact>();
    private Money petDeposit;
    private Money petFee;
    /** Null when not stated. */
    private Boolean petsAllowed;
    /**
     * rentIncreaseTimestamp and rentIncreaseAmount are separate fields, so either may be set
     * without the other.
     */
    private DateTime rentIncreaseTimestamp;
    private Money rentIncreaseAmount;
    private String notes;
    /**
     * The received-item counts are nullable Integers, so an unset count is null, which is distinct
     * from zero.
     */
    private Integer numberOfKeysReceived;
    private Integer numberOfGarageDoorOpenersReceived;
    private Integer numberOfFitnessKeysReceived;
    /**
     * The getter and setter names carry this exact spelling, and name-based mapping relies on
     * them, so a rename must be made on every mapped side at once.
     */
    private Integer maxNumberOfTennants;
    private Money tooManyTennantsFineAmount;

    /**
     * Decrypts the property address and the contacts' addresses in place.
     */
    public void decrypt() {
        // Both steps guard null, so a lease without an address or with a null contact set decrypts
        // without error. Each element of the set is called directly, so it must be non-null.
        if (propertyAddress != null) {
            propertyAddress.decrypt();
        }
        if (contacts != null) {
            for (Contact contact : contacts) {
                contact.decrypt();
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DateTime getLeaseStartTimestamp() {
        return leaseStartTimestamp;
    }

    public void setLeaseStartTimestamp(DateTime leaseStartTimestamp) {
        this.leaseStartTimestamp = leaseStartTimestamp;
    }

    public DateTime getRenewalNoticeDueTimestamp() {
        return renewalNoticeDueTimestamp;
    }

    public void setRenewalNoticeDueTimestamp(DateTime renewalNoticeDueTimestamp) {
        this.renewalNoticeDueTimestamp = renewalNoticeDueTimestamp;
    }

    public DateTime getTerminationTimestamp() {
        return terminationTimestamp;
    }

    public void setTerminationTimestamp(DateTime terminationTimestamp) {
        this.terminationTimestamp = terminationTimestamp;
    }

    public Money getMonthlyRent() {
        return monthlyRent;
    }

    public void setMonthlyRent(Money monthlyRent) {
        this.monthlyRent = monthlyRent;
    }

    public Money getDepositAmount() {
        return depositAmount;
    }

    public void setDepositAmount(Money depositAmount) {
        this.depositAmount = depositAmount;
    }

    public String getStateAbbreviation() {
        return stateAbbreviation;
    }

    public void setStateAbbreviation(String stateAbbreviation) {
        this.stateAbbreviation = stateAbbreviation;
    }

    public Address getPropertyAddress() {
        return propertyAddress;
    }

    public void setPropertyAddress(Address propertyAddress) {
        this.propertyAddress = propertyAddress;
    }

    public Integer getDaysBeforeLateFee() {
        return daysBeforeLateFee;
    }

    public void setDaysBeforeLateFee(Integer daysBeforeLateFee) {
        this.daysBeforeLateFee = daysBeforeLateFee;
    }

    public Money getLateFeeAmount() {
        return lateFeeAmount;
    }

    public void setLateFeeAmount(Money lateFeeAmount) {
        this.lateFeeAmount = lateFeeAmount;
    }

    public Money getCleaningFeeAmount() {
        return cleaningFeeAmount;
    }

    public void setCleaningFeeAmount(Money cleaningFeeAmount) {
        this.cleaningFeeAmount = cleaningFeeAmount;
    }

    public Set<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(Set<Contact> contacts) {
        this.contacts = contacts;
    }

    public Money getPetDeposit() {
        return petDeposit;
    }

    public void setPetDeposit(Money petDeposit) {
        this.petDeposit = petDeposit;
    }

    public Money getPetFee() {
        return petFee;
    }

    public void setPetFee(Money petFee) {
        this.petFee = petFee;
    }

    /**
     * Returns the Boolean wrapper, so null comes back when pets are not stated and must be checked
     * before unboxing.
     */
    public Boolean isPetsAllowed() {
        return petsAllowed;
    }

    public void setPetsAllowed(Boolean petsAllowed) {
        this.petsAllowed = petsAllowed;
    }

    public DateTime getRentIncreaseTimestamp() {
        return rentIncreaseTimestamp;
    }

    public void setRentIncreaseTimestamp(DateTime rentIncreaseTimestamp) {
        this.rentIncreaseTimestamp = rentIncreaseTimestamp;
    }

    public Money getRentIncreaseAmount() {
        return rentIncreaseAmount;
    }

    public void setRentIncreaseAmount(Money rentIncreaseAmount) {
        this.rentIncreaseAmount = rentIncreaseAmount;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getNumberOfKeysReceived() {
        return numberOfKeysReceived;
    }

    public void setNumberOfKeysReceived(Integer numberOfKeysReceived) {
        this.numberOfKeysReceived = numberOfKeysReceived;
    }

    public Integer getNumberOfGarageDoorOpenersReceived() {
        return numberOfGarageDoorOpenersReceived;
    }

    public void setNumberOfGarageDoorOpenersReceived(Integer numberOfGarageDoorOpenersReceived) {
        this.numberOfGarageDoorOpenersReceived = numberOfGarageDoorOpenersReceived;
    }

    public Integer getNumberOfFitnessKeysReceived() {
        return numberOfFitnessKeysReceived;
    }

    public void setNumberOfFitnessKeysReceived(Integer numberOfFitnessKeysReceived) {
        this.numberOfFitnessKeysReceived = numberOfFitnessKeysReceived;
    }

    public Integer getMaxNumberOfTennants() {
        return maxNumberOfTennants;
    }

    public void setMaxNumberOfTennants(Integer maxNumberOfTennants) {
        this.maxNumberOfTennants = maxNumberOfTennants;
    }

    public Money getTooManyTennantsFineAmount() {
        return tooManyTennantsFineAmount;
    }

    public void setTooManyTennantsFineAmount(Money tooManyTennantsFineAmount) {
        this.tooManyTennantsFineAmount = tooManyTennantsFineAmount;
    }
}
