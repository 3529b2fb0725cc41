package com.fenrovex.db.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * Provides the lease information for a particular household.
 * 
 */
@Entity
@Table(name = "lease_information")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
public class LeaseInformationDbObject {

    private String id;

    /**
     * The lease start is the commencement date of the lease.
     */
    private Long leaseStartTimestamp;

    /**
     * Timestamp of auto-renewal notice delivery has to occur in order to not automatically renew the lease.
     */
    private Long renewalNoticeDueTimestamp;

    /**
     * Timestamps indicating when the lease would terminate.
     */
    private Long terminationTimestamp;

    /**
     * Rent for the house.
     */
    private MoneyDbObject monthlyRent;

    /**
     * Deposit amount for the house.
     */
    private MoneyDbObject depositAmount;

    /**
     * Represents the state of the property that the household is renting.
     */
    private String stateAbbreviation;

    /**
     * The address of the property.
     */
    private AddressDbObject propertyAddress;

    /**
     * Days before late fee incurred.
     */
    private Integer daysBeforeLateFee;

    /**
     * Amount for late fees.
     */
    private MoneyDbObject lateFeeAmount;

    /**
     * Cleaning fee required at move out.
     */
    private MoneyDbObject cleaningFeeAmount;

    /**
     * Contacts related to the lease.
     */
    private Set<ContactDbObject> contacts = new HashSet<>();

    /**
     * Pet deposit, if allowed.
     */
    private MoneyDbObject petDeposit;

    /**
     * Pet fee, if allowed.
     */
    private MoneyDbObject petFee;

    /**
     * Whether pets are allowed.
     */
    private Boolean petsAllowed;

    /**
     * When the next rent increase will occur (if currently known)
     */
    private Long rentIncreaseTimestamp;

    /**
     * What the next rent increase will be (if currently known)
     */
    private MoneyDbObject rentIncreaseAmount;

    /**
     * Any notes specific to the lease.
     */
    private String notes;

    private Integer numberOfKeysReceived;

    private Integer numberOfGarageDoorOpenersReceived;

    private Integer numberOfFitnessKeysReceived;

    private Integer maxNumberOfTennants;

    private MoneyDbObject tooManyTennantsFineAmount;

    public LeaseInformationDbObject() {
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

    /**
     * Timestamp of when the lease terminates.
     */
    @Column(nullable = true)
    public Long getTerminationTimestamp() {
        return terminationTimestamp;
    }

    public void setTerminationTimestamp(Long terminationDate) {
        this.terminationTimestamp = terminationDate;
    }

    /**
     * Monthly rent for the property.
     */
    @AttributeOverrides(
        {
            // Each money field is embedded under its own column prefix; two MoneyDbObject fields
            // without distinct overrides would map to the same columns.
            @AttributeOverride(name = "amountAsMicros", column = @Column(name = "monthly_rent_amount_as_micros")),
            @AttributeOverride(name = "currency", column = @Column(name = "monthly_rent_currency"))
        })
    public MoneyDbObject getMonthlyRent() {
        return monthlyRent;
    }

    public void setMonthlyRent(MoneyDbObject rent) {
        this.monthlyRent = rent;
    }

    /**
     * Rental deposit for the property.
     */
    @AttributeOverrides(
        {
            @AttributeOverride(name = "amountAsMicros", column = @Column(name = "deposit_amount_as_micros")),
            @AttributeOverride(name = "currency", column = @Column(name = "deposit_currency"))
        })
    public MoneyDbObject getDepositAmount() {
        return depositAmount;
    }

    public void setDepositAmount(MoneyDbObject rentalDeposit) {
        this.depositAmount = rentalDeposit;
    }

    /**
     * For US, states: for the lease.
     */
    @Column(nullable = true)
    public String getStateAbbreviation() {
        return stateAbbreviation;
    }

    public void setStateAbbreviation(String stateAbbreviation) {
        this.stateAbbreviation = stateAbbreviation;
    }

    /**
     * Address of the property.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "property_address_id", nullable = true)
    public AddressDbObject getPropertyAddress() {
        return propertyAddress;
    }

    public void setPropertyAddress(AddressDbObject propertyAddress) {
        this.propertyAddress = propertyAddress;
    }

    /**
     * Timestamp of when the lease starts.
     */
    @Column(nullable = true)
    public Long getLeaseStartTimestamp() {
        return leaseStartTimestamp;
    }

    public void setLeaseStartTimestamp(Long leaseStartDate) {
        this.leaseStartTimestamp = leaseStartDate;
    }

    /**
     * Timestamp of auto-renewal notice delivery has to occur in order to not automatically renew the lease.
     */
    @Column(nullable = true)
    public Long getRenewalNoticeDueTimestamp() {
        return renewalNoticeDueTimestamp;
    }

    public void setRenewalNoticeDueTimestamp(Long renewalNoticeDue) {
        this.renewalNoticeDueTimestamp = renewalNoticeDue;
    }

    /**
     * For US, states: the number of days before late fees are incurred for the lease.
     */
    @Column(nullable = true)
    public Integer getDaysBeforeLateFee() {
        return daysBeforeLateFee;
    }

    public void setDaysBeforeLateFee(Integer daysBeforeLateFee) {
        this.daysBeforeLateFee = daysBeforeLateFee;
    }

    /**
     * For US, states: the amount of the late fee for the lease.
     */
    @AttributeOverrides(
        {
            @AttributeOverride(name = "amountAsMicros", column = @Column(name = "late_fee_amount_as_micros")),
            @AttributeOverride(name = "currency", column = @Column(name = "late_fee_currency"))
        })
    public MoneyDbObject getLateFeeAmount() {
        return lateFeeAmount;
    }

    public void setLateFeeAmount(MoneyDbObject lateFee) {
        this.lateFeeAmount = lateFee;
    }

    @AttributeOverrides(
        {
            @AttributeOverride(name = "amountAsMicros", column = @Column(name = "cleaning_fee_amount_as_micros")),
            @AttributeOverride(name = "currency", column = @Column(name = "cleaning_fee_currency"))
        })
    public MoneyDbObject getCleaningFeeAmount() {
        return cleaningFeeAmount;
    }

    public void setCleaningFeeAmount(MoneyDbObject cleaningFeeAmount) {
        this.cleaningFeeAmount = cleaningFeeAmount;
    }

    /**
     * Any relevant contacts for the lease.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "lease_information_contacts",
        joinColumns = {
            @JoinColumn(name = "lease_information_id", nullable = false)
        },
        inverseJoinColumns = {
            @JoinColumn(name = "contact_id", nullable = false, unique = true)
        })
    public Set<ContactDbObject> getContacts() {
        return contacts;
    }

    public void setContacts(Set<ContactDbObject> contacts) {
        this.contacts = contacts;
    }

    @AttributeOverrides(
        {
            @AttributeOverride(name = "amountAsMicros", column = @Column(name = "pet_deposit_amount_as_micros")),
            @AttributeOverride(name = "currency", column = @Column(name = "pet_deposit_currency"))
        })
    public MoneyDbObject getPetDeposit() {
        return petDeposit;
    }

    public void setPetDeposit(MoneyDbObject petDeposit) {
        this.petDeposit = petDeposit;
    }

    @AttributeOverrides(
        {
            @AttributeOverride(name = "amountAsMicros", column = @Column(name = "pet_fee_amount_as_micros")),
            @AttributeOverride(name = "currency", column = @Column(name = "pet_fee_currency"))
        })
    public MoneyDbObject getPetFee() {
        return petFee;
    }

    public void setPetFee(MoneyDbObject petFee) {
        this.petFee = petFee;
    }

    /**
     * Boolean getter named "is" with a wrapper type, so it holds null when pets are unspecified,
     * not false.
     */
    @Column(nullable = true)
    public Boolean isPetsAllowed() {
        return petsAllowed;
    }

    public void setPetsAllowed(Boolean isPetsAllowed) {
        this.petsAllowed = isPetsAllowed;
    }

    /**
     * When the next rent increase will occur (if currently known)
     */
    @Column(nullable = true)
    public Long getRentIncreaseTimestamp() {
        return rentIncreaseTimestamp;
    }

    public void setRentIncreaseTimestamp(Long rentIncreaseTimestamp) {
        this.rentIncreaseTimestamp = rentIncreaseTimestamp;
    }

    /**
     * What the upcoming rent increase will be, if currently known.
     */
    @AttributeOverrides(
        {
            @AttributeOverride(name = "amountAsMicros", column = @Column(name = "rent_increase_amount_as_micros")),
            @AttributeOverride(name = "currency", column = @Column(name = "rent_increase_currency"))
        })
    public MoneyDbObject getRentIncreaseAmount() {
        return rentIncreaseAmount;
    }

    public void setRentIncreaseAmount(MoneyDbObject rentIncreaseAmount) {
        this.rentIncreaseAmount = rentIncreaseAmount;
    }

    @Column(nullable = true)
    public Integer getNumberOfKeysReceived() {
        return numberOfKeysReceived;
    }

    public void setNumberOfKeysReceived(Integer numberOfKeysReceived) {
        this.numberOfKeysReceived = numberOfKeysReceived;
    }

    @Column(nullable = true)
    public Integer getNumberOfGarageDoorOpenersReceived() {
        return numberOfGarageDoorOpenersReceived;
    }

    public void setNumberOfGarageDoorOpenersReceived(Integer numberOfGarageDoorOpenersReceived) {
        this.numberOfGarageDoorOpenersReceived = numberOfGarageDoorOpenersReceived;
    }

    @Column(nullable = true)
    public Integer getNumberOfFitnessKeysReceived() {
        return numberOfFitnessKeysReceived;
    }

    public void setNumberOfFitnessKeysReceived(Integer numberOfFitnessKeysReceived) {
        this.numberOfFitnessKeysReceived = numberOfFitnessKeysReceived;
    }

    @Column(nullable = true)
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Null means no limit is recorded.
     */
    @Column(nullable = true)
    public Integer getMaxNumberOfTennants() {
        return maxNumberOfTennants;
    }

    public void setMaxNumberOfTennants(Integer maxNumberOfTennants) {
        this.maxNumberOfTennants = maxNumberOfTennants;
    }

    @AttributeOverrides(
        {
            // Column names spell "tenants" while the property spells "Tennants"; the property name
            // is what queries must use.
            @AttributeOverride(name = "amountAsMicros", column = @Column(name = "too_many_tenants_fine_amount_as_micros")),
            @AttributeOverride(name = "currency", column = @Column(name = "too_many_tenants_fine_currency"))
        })
    public MoneyDbObject getTooManyTennantsFineAmount() {
        return tooManyTennantsFineAmount;
    }

    public void setTooManyTennantsFineAmount(MoneyDbObject tooManyTennantsFineAmount) {
        this.tooManyTennantsFineAmount = tooManyTennantsFineAmount;
    }

}
