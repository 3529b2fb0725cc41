/*
 * Holds the terms of one property lease as a JSON-mapped, serializable value object: dates, money
 * amounts, counts of keys and openers, contacts, pet rules and tenant limits. Jackson reads it
 * through the no-argument constructor and the setters, skipping unknown JSON properties. It writes
 * it through the @JsonProperty getters and leaves out reference fields that are null. The int and
 * boolean fields are primitives, so they are always written, as 0 or false when never set. Code
 * can also fill the nested Builder and call build(), which passes every collected value to the
 * 22-argument constructor in one call. No value is checked or copied on the way in.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LeaseInformationDto extends BaseJsonObject implements Serializable {
  /**
   * Kept fixed so that instances serialized with Java serialization still deserialize after
   * compatible field changes; changing it makes existing serialized forms fail to load.
   */
  private static final long serialVersionUID = 1L;

  /** The lease termination date. */
  private DateTime terminationTimestamp;

  /** The monthly rent amount. */
  private Amount monthlyRent;

  /** The lease deposit amount. */
  private Amount depositAmount;

  /** The state abbreviation where the property is located. */
  private String stateAbbreviation;

  /** The address of the property. */
  private AddressDto propertyAddress;

  /** The date the lease becomes active. */
  private DateTime leaseStartTimestamp;

  /** The date the renewal notice is due. */
  private DateTime renewalNoticeDueTimestamp;

  /** The number of days before a late fee can be charged. */
  private int daysBeforeLateFee;

  /** The late fee amount. */
  private Amount lateFeeAmount;

  /** The cleaning fee amount. */
  private Amount cleaningFeeAmount;

  /** The collection of contacts. */
  private List<ContactDto> contacts;

  /** The pet deposit amount. */
  private Amount petDeposit;

  /** The pet fee amount. */
  private Amount petFee;

  /** The flag indicating whether pets are allowed. */
  private boolean petsAllowed;

  /** The date rent will be increased. */
  private DateTime rentIncreaseTimestamp;

  /** The rent increase amount. */
  private Amount rentIncreaseAmount;

  /** The number of keys received. */
  private int numberOfKeysReceived;

  /** The number of garage-door openers received. */
  private int numberOfGarageDoorOpenersReceived;

  /** The number of fitness-club keys received. */
  private int numberOfFitnessKeysReceived;

  /** The lease notes. */
  private String notes;

  /** The maximum number of tennats allowed. */
  private int maxNumberOfTennants;

  /** The fine for having too many tennats amount. */
  private Amount tooManyTennantsFineAmount;

  /**
   * Leaves every reference field null and every primitive 0 or false, which is the state Jackson
   * starts from before it applies setters for the properties present in the JSON.
   */
  public LeaseInformationDto() {
    super();
  }

  /**
   * Parameterized constructor.
   */
  public LeaseInformationDto(DateTime terminationTimestamp,
      Amount monthlyRent,
      Amount depositAmount,
      String stateAbbreviation,
      AddressDto propertyAddress,
      DateTime leaseStartTimestamp,
      DateTime renewalNoticeDueTimestamp,
      int daysBeforeLateFee,
      Amount lateFeeAmount,
      Amount cleaningFeeAmount,
      List<ContactDto> contacts,
      Amount petDeposit,
      Amount petFee,
      boolean petsAllowed,
      DateTime rentIncreaseTimestamp,
      Amount rentIncreaseAmount,
      int numberOfKeysReceived,
      int numberOfGarageDoorOpenersReceived,
      int numberOfFitnessKeysReceived,
      String notes,
      int maxNumberOfTennats,
      Amount tooManyTennantsFineAmount) {
    // Each argument is stored exactly as passed, with no null or range checks, so a negative day
    // count or a null amount is accepted as is.
    this.terminationTimestamp = terminationTimestamp;
    this.monthlyRent = monthlyRent;
    this.depositAmount = depositAmount;
    this.stateAbbreviation = stateAbbreviation;
    this.propertyAddress = propertyAddress;
    this.leaseStartTimestamp = leaseStartTimestamp;
    this.renewalNoticeDueTimestamp = renewalNoticeDueTimestamp;
    // The day count is not bounded: 0 or a negative value is stored unchanged.
    this.daysBeforeLateFee = daysBeforeLateFee;
    this.lateFeeAmount = lateFeeAmount;
    this.cleaningFeeAmount = cleaningFeeAmount;
    // Stored by reference, so later changes the caller makes to this list show up in this object
    // and in its JSON.
    this.contacts = contacts;
    this.petDeposit = petDeposit;
    this.petFee = petFee;
    this.petsAllowed = petsAllowed;
    this.rentIncreaseTimestamp = rentIncreaseTimestamp;
    this.rentIncreaseAmount = rentIncreaseAmount;
    this.numberOfKeysReceived = numberOfKeysReceived;
    this.numberOfGarageDoorOpenersReceived = numberOfGarageDoorOpenersReceived;
    this.numberOfFitnessKeysReceived = numberOfFitnessKeysReceived;
    this.notes = notes;
    // The parameter is spelled maxNumberOfTennats but fills maxNumberOfTennants; Builder.build()
    // reaches it by argument position, not by name.
    this.maxNumberOfTennants = maxNumberOfTennats;
    this.tooManyTennantsFineAmount = tooManyTennantsFineAmount;
  }

  /**
   * Every getter carries this annotation, so Jackson writes each property under its bean name,
   * e.g. getTerminationTimestamp becomes terminationTimestamp.
   */
  @JsonProperty
  public DateTime getTerminationTimestamp() {
    return terminationTimestamp;
  }

  @JsonProperty
  public Amount getMonthlyRent() {
    return monthlyRent;
  }

  @JsonProperty
  public Amount getDepositAmount() {
    return depositAmount;
  }

  @JsonProperty
  public String getStateAbbreviation() {
    return stateAbbreviation;
  }

  @JsonProperty
  public AddressDto getPropertyAddress() {
    return propertyAddress;
  }

  @JsonProperty
  public DateTime getLeaseStartTimestamp() {
    return leaseStartTimestamp;
  }

  @JsonProperty
  public DateTime getRenewalNoticeDueTimestamp() {
    return renewalNoticeDueTimestamp;
  }

  /**
   * Because this is a primitive, NON_NULL never drops it, and an unset value is written as 0.
   */
  @JsonProperty
  public int getDaysBeforeLateFee() {
    return daysBeforeLateFee;
  }

  @JsonProperty
  public Amount getLateFeeAmount() {
    return lateFeeAmount;
  }

  @JsonProperty
  public Amount getCleaningFeeAmount() {
    return cleaningFeeAmount;
  }

  /**
   * Returns the stored list itself rather than a copy, so a caller that changes it also changes
   * this DTO.
   */
  @JsonProperty
  public List<ContactDto> getContacts() {
    return contacts;
  }

  @JsonProperty
  public Amount getPetDeposit() {
    return petDeposit;
  }

  @JsonProperty
  public Amount getPetFee() {
    return petFee;
  }

  /**
   * Jackson derives the property name petsAllowed from the "is" prefix, and writes false when the
   * flag was never set.
   */
  @JsonProperty
  public boolean isPetsAllowed() {
    return petsAllowed;
  }

  @JsonProperty
  public DateTime getRentIncreaseTimestamp() {
    return rentIncreaseTimestamp;
  }

  @JsonProperty
  public Amount getRentIncreaseAmount() {
    return rentIncreaseAmount;
  }

  @JsonProperty
  public int getNumberOfKeysReceived() {
    return numberOfKeysReceived;
  }

  @JsonProperty
  public int getNumberOfGarageDoorOpenersReceived() {
    return numberOfGarageDoorOpenersReceived;
  }

  @JsonProperty
  public int getNumberOfFitnessKeysReceived() {
    return numberOfFitnessKeysReceived;
  }

  @JsonProperty
  public String getNotes() {
    return notes;
  }

  /**
   * The JSON name comes from this getter, so the property appears as maxNumberOfTennants.
   */
  @JsonProperty
  public int getMaxNumberOfTennants() {
    return maxNumberOfTennants;
  }

  @JsonProperty
  public Amount getTooManyTennantsFineAmount() {
    return tooManyTennantsFineAmount;
  }

  /**
   * The setters carry no annotation, but Jackson still pairs each public setter with the getter of
   * the same bean name when it reads JSON into this object.
   */
  public void setTerminationTimestamp(DateTime terminationTimestamp) {
    this.terminationTimestamp = terminationTimestamp;
  }

  public void setMonthlyRent(Amount monthlyRent) {
    this.monthlyRent = monthlyRent;
  }

  public void setDepositAmount(Amount depositAmount) {
    this.depositAmount = depositAmount;
  }

  public void setStateAbbreviation(String stateAbbreviation) {
    this.stateAbbreviation = stateAbbreviation;
  }

  public void setPropertyAddress(AddressDto propertyAddress) {
    this.propertyAddress = propertyAddress;
  }

  public void setLeaseStartTimestamp(DateTime leaseStartTimestamp) {
    this.leaseStartTimestamp = leaseStartTimestamp;
  }

  public void setRenewalNoticeDueTimestamp(DateTime renewalNoticeDueTimestamp) {
    this.renewalNoticeDueTimestamp = renewalNoticeDueTimestamp;
  }

  public void setDaysBeforeLateFee(int daysBeforeLateFee) {
    this.daysBeforeLateFee = daysBeforeLateFee;
  }

  public void setLateFeeAmount(Amount lateFeeAmount) {
    this.lateFeeAmount = lateFeeAmount;
  }

  public void setCleaningFeeAmount(Amount cleaningFeeAmount) {
    this.cleaningFeeAmount = cleaningFeeAmount;
  }

  public void setContacts(List<ContactDto> contacts) {
    this.contacts = contacts;
  }

  public void setPetDeposit(Amount petDeposit) {
    this.petDeposit = petDeposit;
  }

  public void setPetFee(Amount petFee) {
    this.petFee = petFee;
  }

  public void setPetsAllowed(boolean petsAllowed) {
    this.petsAllowed = petsAllowed;
  }

  public void setRentIncreaseTimestamp(DateTime rentIncreaseTimestamp) {
    this.rentIncreaseTimestamp = rentIncreaseTimestamp;
  }

  public void setRentIncreaseAmount(Amount rentIncreaseAmount) {
    this.rentIncreaseAmount = rentIncreaseAmount;
  }

  public void setNumberOfKeysReceived(int numberOfKeysReceived) {
    this.numberOfKeysReceived = numberOfKeysReceived;
  }

  public void setNumberOfGarageDoorOpenersReceived(int numberOfGarageDoorOpenersReceived) {
    this.numberOfGarageDoorOpenersReceived = numberOfGarageDoorOpenersReceived;
  }

  public void setNumberOfFitnessKeysReceived(int numberOfFitnessKeysReceived) {
    this.numberOfFitnessKeysReceived = numberOfFitnessKeysReceived;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  /**
   * The JSON property name comes from the method name, maxNumberOfTennants, not from the parameter
   * name, which is spelled maxNumberOfTennats.
   */
  public void setMaxNumberOfTennants(int maxNumberOfTennats) {
    this.maxNumberOfTennants = maxNumberOfTennats;
  }

  public void setTooManyTennantsFineAmount(Amount tooManyTennantsFineAmount) {
    this.tooManyTennantsFineAmount = tooManyTennantsFineAmount;
  }

  @Override
  public String toString() {
    // Null reference fields print as empty strings rather than as null, while stateAbbreviation
    // and notes are passed as they are and print as null. Contacts are joined with commas using
    // each ContactDto's toString; for example, two contacts print as "a,b". A null element inside
    // the list makes Guava's Joiner throw NullPointerException. The pets flag is labelled
    // "petAllowed" here.
    return MoreObjects.toStringHelper(this)
      .add("terminationTimestamp", terminationTimestamp != null ? terminationTimestamp.toString() : "")
      .add("monthlyRent", monthlyRent != null ? monthlyRent.toString() : "")
      .add("depositAmount", depositAmount != null ? depositAmount.toString() : "")
      .add("stateAbbreviation", stateAbbreviation)
      .add("propertyAddress", propertyAddress != null ? propertyAddress.toString() : "")
      .add("leaseStartTimestamp", leaseStartTimestamp != null ? leaseStartTimestamp.toString() : "")
      .add("renewalNoticeDueTimestamp", renewalNoticeDueTimestamp != null ? renewalNoticeDueTimestamp.toString() : "")
      .add("daysBeforeLateFee", daysBeforeLateFee)
      .add("lateFeeAmount", lateFeeAmount != null ? lateFeeAmount.toString() : "")
      .add("cleaningFeeAmount", cleaningFeeAmount != null ? cleaningFeeAmount.toString() : "")
      .add("contacts", contacts != null ? Joiner.on(",").join(contacts) : "")
      .add("petDeposit", petDeposit != null ? petDeposit.toString() : "")
      .add("petFee", petFee != null ? petFee.toString() : "")
      .add("petAllowed", petsAllowed)
      .add("rentIncreaseTimestamp", rentIncreaseTimestamp != null ? rentIncreaseTimestamp.toString() : "")
      .add("rentIncreaseAmount", rentIncreaseAmount != null ? rentIncreaseAmount.toString() : "")
      .add("numberOfKeysReceived", numberOfKeysReceived)
      .add("numberOfGarageDoorOpenersReceived", numberOfGarageDoorOpenersReceived)
      .add("numberOfFitnessKeysReceived", numberOfFitnessKeysReceived)
      .add("notes", notes)
      .add("maxNumberOfTennants", maxNumberOfTennants)
      .add("tooManyTennantsFineAmount", tooManyTennantsFineAmount != null ? tooManyTennantsFineAmount.toString() : "")
      .toString();
  }

  /**
   * A mutable, chainable collector of lease values. Fields that are never set stay null, 0 or
   * false in the built DTO. Each build() call reads the builder's current values, so one builder
   * can produce several DTOs, and those DTOs all share the same contacts list instance.
   */
  public static class Builder {
    private DateTime terminationTimestamp;
    private Amount monthlyRent;
    private Amount depositAmount;
    private String stateAbbreviation;
    private AddressDto propertyAddress;
    private DateTime leaseStartTimestamp;
    private DateTime renewalNoticeDueTimestamp;
    private int daysBeforeLateFee;
    private Amount lateFeeAmount;
    private Amount cleaningFeeAmount;
    private List<ContactDto> contacts;
    private Amount petDeposit;
    private Amount petFee;
    private boolean petsAllowed;
    private DateTime rentIncreaseTimestamp;
    private Amount rentIncreaseAmount;
    private int numberOfKeysReceived;
    private int numberOfGarageDoorOpenersReceived;
    private int numberOfFitnessKeysReceived;
    private String notes;
    private int maxNumberOfTennats;
    private Amount tooManyTennatsFineAmount;

    /**
     * Each method stores its value and returns this builder for chaining, e.g. new
     * Builder().monthlyRent(r).petsAllowed(true).build().
     */
    public Builder terminationTimestamp(DateTime terminationTimestamp) {
      this.terminationTimestamp = terminationTimestamp;
      return this;
    }

    public Builder monthlyRent(Amount monthlyRent) {
      this.monthlyRent = monthlyRent;
      return this;
    }

    public Builder depositAmount(Amount depositAmount) {
      this.depositAmount = depositAmount;
      return this;
    }

    public Builder stateAbbreviation(String stateAbbreviation) {
      this.stateAbbreviation = stateAbbreviation;
      return this;
    }

    public Builder propertyAddress(AddressDto propertyAddress) {
      this.propertyAddress = propertyAddress;
      return this;
    }

    public Builder leaseStartTimestamp(DateTime leaseStartTimestamp) {
      this.leaseStartTimestamp = leaseStartTimestamp;
      return this;
    }

    public Builder renewalNoticeDueTimestamp(DateTime renewalNoticeDueTimestamp) {
      this.renewalNoticeDueTimestamp = renewalNoticeDueTimestamp;
      return this;
    }

    public Builder daysBeforeLateFee(int daysBeforeLateFee) {
      this.daysBeforeLateFee = daysBeforeLateFee;
      return this;
    }

    public Builder lateFeeAmount(Amount lateFeeAmount) {
      this.lateFeeAmount = lateFeeAmount;
      return this;
    }

    public Builder cleaningFeeAmount(Amount cleaningFeeAmount) {
      this.cleaningFeeAmount = cleaningFeeAmount;
      return this;
    }

    public Builder contacts(List<ContactDto> contacts) {
      this.contacts = contacts;
      return this;
    }

    public Builder petDeposit(Amount petDeposit) {
      this.petDeposit = petDeposit;
      return this;
    }

    public Builder petFee(Amount petFee) {
      this.petFee = petFee;
      return this;
    }

    public Builder petsAllowed(boolean petsAllowed) {
      this.petsAllowed = petsAllowed;
      return this;
    }

    public Builder rentIncreaseTimestamp(DateTime rentIncreaseTimestamp) {
      this.rentIncreaseTimestamp = rentIncreaseTimestamp;
      return this;
    }

    public Builder rentIncreaseAmount(Amount rentIncreaseAmount) {
      this.rentIncreaseAmount = rentIncreaseAmount;
      return this;
    }

    public Builder numberOfKeysReceived(int numberOfKeysReceived) {
      this.numberOfKeysReceived = numberOfKeysReceived;
      return this;
    }

    public Builder numberOfGarageDoorOpenersReceived(int numberOfGarageDoorOpenersReceived) {
      this.numberOfGarageDoorOpenersReceived = numberOfGarageDoorOpenersReceived;
      return this;
    }

    public Builder numberOfFitnessKeysReceived(int numberOfFitnessKeysReceived) {
      this.numberOfFitnessKeysReceived = numberOfFitnessKeysReceived;
      return this;
    }

    public Builder notes(String notes) {
      this.notes = notes;
      return this;
    }

    /**
     * Named differently from the DTO's setMaxNumberOfTennants, so JSON or bean tooling cannot map
     * these builder names onto the DTO.
     */
    public Builder maxNumberOfTennats(int maxNumberOfTennats) {
      this.maxNumberOfTennats = maxNumberOfTennats;
      return this;
    }

    /**
     * The value reaches the DTO's tooManyTennantsFineAmount field only through its position as the
     * last constructor argument.
     */
    public Builder tooManyTennatsFineAmount(Amount tooManyTennatsFineAmount) {
      this.tooManyTennatsFineAmount = tooManyTennatsFineAmount;
      return this;
    }

    /** Builds the LeaseInformationDto object. */
    public LeaseInformationDto build() {
      // The arguments must follow the constructor's parameter order exactly. There are eight
      // Amount, four DateTime and five int parameters, so swapping two of the same type still
      // compiles and silently puts values in the wrong fields.
      return new LeaseInformationDto(this.terminationTimestamp,
        this.monthlyRent,
        this.depositAmount,
        this.stateAbbreviation,
        this.propertyAddress,
        this.leaseStartTimestamp,
        this.renewalNoticeDueTimestamp,
        this.daysBeforeLateFee,
        this.lateFeeAmount,
        this.cleaningFeeAmount,
        this.contacts,
        this.petDeposit,
        this.petFee,
        this.petsAllowed,
        this.rentIncreaseTimestamp,
        this.rentIncreaseAmount,
        this.numberOfKeysReceived,
        this.numberOfGarageDoorOpenersReceived,
        this.numberOfFitnessKeysReceived,
        this.notes,
        this.maxNumberOfTennats,
        this.tooManyTennatsFineAmount);
    }
  }
}
