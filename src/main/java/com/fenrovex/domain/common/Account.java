/*
 * Domain model of a user account, converted with the shared Orika mappers between its DTO form and
 * its DB object form. fromDtoObject maps a DTO into a new Account and then has each non-null
 * address recrypt itself. toDto first decrypts those addresses in place on this object and then
 * maps it out, so the account's address state depends on which conversions have already run on it.
 * The DB conversions copy fields as they are. String-based adapters turn plain strings into
 * EmailAddress objects and back, and equals and hashCode compare one shared set of fields.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ma.glasnost.orika.MapperFacade;

public class Account {

  /**
   * Both mappers are the shared INSTANCE singletons; this class sets up no mapping rules and only
   * calls map on them.
   */
  private static final MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;

  private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

  /**
   * The id is compared in equals like every other listed field, so two accounts with the same id
   * but any other differing compared field are not equal.
   */
  private String id;

  private Status status;

  /**
   * Primitive int, so it starts at 0 and is never null; equals and hashCode leave it out.
   */
  private int loginAttempts;

  private String acceptedTermsAndConditionsVersion;

  /**
   * Boxed Boolean, so besides true and false it is null until set, and
   * isAcceptedTermsAndConditions returns that null as is.
   */
  private Boolean acceptedTermsAndConditions;

  private PhoneNumber primaryPhoneNumber;

  private String displayName;

  private String avatarUrl;

  private ReferralCode referralCode;

  private String encryptedFirstName;

  private String encryptedLastName;

  private String encryptedRisePayCustomerId;

  private Address physicalAddress;

  private AccountBalance balance;

  /**
   * Three fixed instrument slots rather than a collection; each has its own getter and setter and
   * each is compared separately in equals.
   */
  private Instrument primaryInstrument, secondaryInstrument, tertiaryInstrument;

  /**
   * Starts as an empty set so callers can add without a null check, but setHouseholds can replace
   * it with any set, including null.
   */
  private Set<Household> households = new HashSet<Household>();

  /**
   * Keys are identifiers and values topics, filled through registerSns; the field is typed as
   * HashMap, so its getter and setter use that concrete type.
   */
  private HashMap<String, String> snsMap = new HashMap<String, String>();

  private EmailAddress primaryEmailAddress;

  /**
   * Null until set or until addAdditionalEmailAddress creates it; getOtherEmailAddresses treats
   * null as an empty list.
   */
  private List<EmailAddress> additionalEmailAddresses;

  private String couponCode;

  private Boolean bhBalanceClaimed;

  private Boolean bhFunfundClaimed;

  private Long createdTimestamp;

  private Address mailingAddress;

  private Address driversLicenseAddress;

  public static enum Status {
    ACTIVE, DELETED, LOCKED
  }

  public static enum EmailState {
    UNVERIFIED, VERIFIED, FAILED
  }

  /**
   * Maps the DTO into a new Account, then calls recrypt before returning; fromDbObject has no such
   * step, so only DTO input is recrypted.
   */
  public static Account fromDtoObject(AccountDto accountDto) {

    Account account = DTO_MAPPER.map(accountDto, Account.class);

    // Recrypt as symmetric
    account.recrypt();

    return account;

  }

  /**
   * Each of the three address fields is handled on its own and skipped when null, so an account
   * with no addresses passes through unchanged; a new address field would need a branch here and
   * in decrypt.
   */
  private void recrypt() {

    if (this.physicalAddress != null) {
      this.physicalAddress.recrypt();
    }

    if (this.mailingAddress != null) {
      this.mailingAddress.recrypt();
    }

    if (this.driversLicenseAddress != null) {
      this.driversLicenseAddress.recrypt();
    }

  }

  /**
   * Because decrypt runs on this object, the account itself is changed: afterwards its addresses
   * hold whatever decrypt produced, and a later toDbObject or second toDto starts from that state.
   */
  public AccountDto toDto() {

    // Decrypt the addresses on this object before mapping it to the DTO
    this.decrypt();

    return DTO_MAPPER.map(this, AccountDto.class);

  }

  /**
   * Maps every field as currently held, with no recrypt or decrypt step, so addresses go out in
   * whatever form this object has at the time of the call.
   */
  public AccountDbObject toDbObject() {
    return DB_MAPPER.map(this, AccountDbObject.class);
  }

  /**
   * Maps the stored object straight into a new Account without recrypting, so addresses keep the
   * form they had in the DB object.
   */
  public static Account fromDbObject(AccountDbObject dbObj) {

    return DB_MAPPER.map(dbObj, Account.class);

  }

  /**
   * Decrypts the physical, mailing and driver's license addresses in place.
   */
  public void decrypt() {

    if (this.physicalAddress != null) {
      this.physicalAddress.decrypt();
    }

    if (this.mailingAddress != null) {
      this.mailingAddress.decrypt();
    }

    if (this.driversLicenseAddress != null) {
      this.driversLicenseAddress.decrypt();
    }

  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public int getLoginAttempts() {
    return loginAttempts;
  }

  public void setLoginAttempts(int loginAttempts) {
    this.loginAttempts = loginAttempts;
  }

  public PhoneNumber getPrimaryPhoneNumber() {
    return primaryPhoneNumber;
  }

  public void setPrimaryPhoneNumber(PhoneNumber primaryPhoneNumber) {
    this.primaryPhoneNumber = primaryPhoneNumber;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getEncryptedFirstName() {
    return encryptedFirstName;
  }

  public void setEncryptedFirstName(String encryptedFirstName) {
    this.encryptedFirstName = encryptedFirstName;
  }

  public String getEncryptedLastName() {
    return encryptedLastName;
  }

  public void setEncryptedLastName(String encryptedLastName) {
    this.encryptedLastName = encryptedLastName;
  }

  /**
   * Joins the two name fields with one space, exactly as stored; Java string concatenation writes
   * a null field as the text null, so a first name A with no last name gives A null.
   */
  public String getFirstNameLastName() {
    return this.encryptedFirstName + " " + this.encryptedLastName;
  }

  public EmailAddress getPrimaryEmailAddress() {
    return primaryEmailAddress;
  }

  public void setPrimaryEmailAddress(EmailAddress primaryEmailAddress) {
    this.primaryEmailAddress = primaryEmailAddress;
  }

  /**
   * Exposes the primary email address as a plain string.
   */
  public String getEmailAddress() {
    // Returns the encrypted-address field of the primary EmailAddress, or null when no primary
    // address is set.
    if (this.primaryEmailAddress != null) {
      return this.primaryEmailAddress.getEncryptedEmailAddress();
    }
    return null;
  }

  /**
   * A null argument is ignored and keeps the current primary address; any other value replaces it
   * with a new EmailAddress whose only set field is this string, so other data on the old object
   * is dropped.
   */
  public void setEmailAddress(String emailAddress) {
    if (emailAddress != null) {

      EmailAddress email = new EmailAddress();
      email.setEncryptedEmailAddress(emailAddress);
      this.primaryEmailAddress = email;

    }
  }

  public List<EmailAddress> getAdditionalEmailAddresses() {
    return additionalEmailAddresses;
  }

  public void setAdditionalEmailAddresses(
    List<EmailAddress> additionalEmailAddresses) {
    this.additionalEmailAddresses = additionalEmailAddresses;
  }

  /**
   * Null leaves the existing list untouched; any other list, even an empty one, replaces it
   * wholesale with new EmailAddress objects in the same order, so two strings give a two-element
   * list.
   */
  public void setOtherEmailAddresses(List<String> emailAddresses) {
    if (emailAddresses != null) {
      List<EmailAddress> richEmailAddresses = new ArrayList<>();
      for (String email : emailAddresses) {
        EmailAddress richEmail = new EmailAddress();
        richEmail.setEncryptedEmailAddress(email);
        richEmailAddresses.add(richEmail);
      }
      this.additionalEmailAddresses = richEmailAddresses;
    }
  }

  /**
   * Always builds a new list, empty when no additional addresses are set, so changing the result
   * never changes the account.
   */
  public List<String> getOtherEmailAddresses() {
    List<String> emailAddresses = new ArrayList<>();
    for (EmailAddress email : this.additionalEmailAddresses == null ? new ArrayList<EmailAddress>() : this.additionalEmailAddresses) {
      emailAddresses.add(email.getEncryptedEmailAddress());
    }
    return emailAddresses;
  }

  /**
   * Creates the list on first use; otherwise appends to the list already held, which may be the
   * very list a caller passed to setAdditionalEmailAddresses, so that caller sees the new entry
   * too, and duplicates are not checked.
   */
  public void addAdditionalEmailAddress(EmailAddress emailAddress) {
    if (this.additionalEmailAddresses == null) {
      this.additionalEmailAddresses = Lists.newArrayList(emailAddress);
    }
    else {
      this.additionalEmailAddresses.add(emailAddress);
    }
  }

  public Instrument getPrimaryInstrument() {
    return primaryInstrument;
  }

  public void setPrimaryInstrument(Instrument primaryInstrument) {
    this.primaryInstrument = primaryInstrument;
  }

  public Instrument getSecondaryInstrument() {
    return secondaryInstrument;
  }

  public void setSecondaryInstrument(Instrument secondaryInstrument) {
    this.secondaryInstrument = secondaryInstrument;
  }

  public Instrument getTertiaryInstrument() {
    return tertiaryInstrument;
  }

  public void setTertiaryInstrument(Instrument tertiaryInstrument) {
    this.tertiaryInstrument = tertiaryInstrument;
  }

  public AccountBalance getBalance() {
    return balance;
  }

  public void setBalance(AccountBalance balance) {
    this.balance = balance;
  }

  public Boolean isAcceptedTermsAndConditions() {
    return acceptedTermsAndConditions;
  }

  public void setAcceptedTermsAndConditions(Boolean acceptedTermsAndConditions) {
    this.acceptedTermsAndConditions = acceptedTermsAndConditions;
  }

  public String getAcceptedTermsAndConditionsVersion() {
    return acceptedTermsAndConditionsVersion;
  }

  public void setAcceptedTermsAndConditionsVersion(
    String acceptedTermsAndConditionsVersion) {
    this.acceptedTermsAndConditionsVersion = acceptedTermsAndConditionsVersion;
  }

  /**
   * Returns the live set, not a copy, so a caller's changes alter this account and its equals and
   * hashCode.
   */
  public Set<Household> getHouseholds() {
    return households;
  }

  public void setHouseholds(Set<Household> households) {
    this.households = households;
  }

  /**
   * Returns the live map; changes made through it show up in this account's equals and hashCode.
   */
  public HashMap<String, String> getSnsmap() {
    return snsMap;
  }

  public void setSnsmap(HashMap<String, String> snsmap) {
    this.snsMap = snsmap;
  }

  /**
   * A repeated identifier replaces its earlier topic; if setSnsmap stored null, this put throws
   * NullPointerException.
   */
  public void registerSns(String identifier, String topic) {
    this.snsMap.put(identifier, topic);
  }

  public ReferralCode getReferralCode() {
    return referralCode;
  }

  public void setReferralCode(ReferralCode referralCode) {
    this.referralCode = referralCode;
  }

  /**
   * Converts the referral code's id to text with String.valueOf, and returns null when no referral
   * code is set.
   */
  public String getReferralCodeString() {
    if (this.referralCode != null) {
      return String.valueOf(this.referralCode.getId());
    }
    return null;
  }

  public String getEncryptedRisePayCustomerId() {
    return this.encryptedRisePayCustomerId;
  }

  public void setEncryptedRisePayCustomerId(
    String encryptedRisePayCustomerId) {
    this.encryptedRisePayCustomerId = encryptedRisePayCustomerId;
  }

  public Address getPhysicalAddress() {
    return physicalAddress;
  }

  public void setPhysicalAddress(Address physicalAddress) {
    this.physicalAddress = physicalAddress;
  }

  public String getCouponCode() {
    return couponCode;
  }

  public void setCouponCode(String couponCode) {
    this.couponCode = couponCode;
  }

  /**
   * Returns the boxed value, which is null when never set, as with the other Boolean flags here.
   */
  public Boolean isBhBalanceClaimed() {
    return bhBalanceClaimed;
  }

  public void setBhBalanceClaimed(Boolean bhBalanceClaimed) {
    this.bhBalanceClaimed = bhBalanceClaimed;
  }

  public Boolean isBhFunfundClaimed() {
    return bhFunfundClaimed;
  }

  public void setBhFunfundClaimed(Boolean bhFunfundClaimed) {
    this.bhFunfundClaimed = bhFunfundClaimed;
  }

  public Long getCreatedTimestamp() {
    return createdTimestamp;
  }

  public void setCreatedTimestamp(Long createdTimestamp) {
    this.createdTimestamp = createdTimestamp;
  }

  /**
   * Mixes the same fields that equals compares in the usual multiply-by-31 chain, a null field
   * adding 0 and int overflow wrapping silently; loginAttempts, mailingAddress and
   * driversLicenseAddress are left out of both, so accounts differing only there are equal and
   * hash alike.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime
      * result
      + ((acceptedTermsAndConditions == null) ? 0
        : acceptedTermsAndConditions.hashCode());
    result = prime
      * result
      + ((acceptedTermsAndConditionsVersion == null) ? 0
        : acceptedTermsAndConditionsVersion.hashCode());
    result = prime
      * result
      + ((additionalEmailAddresses == null) ? 0
        : additionalEmailAddresses.hashCode());
    result = prime * result
      + ((avatarUrl == null) ? 0 : avatarUrl.hashCode());
    result = prime * result
      + ((balance == null) ? 0 : balance.hashCode());
    result = prime * result + ((bhBalanceClaimed == null) ? 0 : bhBalanceClaimed.hashCode());
    result = prime * result + ((bhFunfundClaimed == null) ? 0 : bhFunfundClaimed.hashCode());
    result = prime * result
      + ((couponCode == null) ? 0 : couponCode.hashCode());
    result = prime * result
      + ((displayName == null) ? 0 : displayName.hashCode());
    result = prime * result
      + ((encryptedFirstName == null) ? 0 : encryptedFirstName.hashCode());
    result = prime * result
      + ((encryptedLastName == null) ? 0 : encryptedLastName.hashCode());
    result = prime
      * result
      + ((encryptedRisePayCustomerId == null) ? 0
        : encryptedRisePayCustomerId.hashCode());
    result = prime * result
      + ((households == null) ? 0 : households.hashCode());
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result
      + ((physicalAddress == null) ? 0 : physicalAddress.hashCode());
    result = prime
      * result
      + ((primaryEmailAddress == null) ? 0
        : primaryEmailAddress.hashCode());
    result = prime
      * result
      + ((primaryInstrument == null) ? 0 : primaryInstrument.hashCode());
    result = prime
      * result
      + ((primaryPhoneNumber == null) ? 0 : primaryPhoneNumber.hashCode());
    result = prime * result
      + ((referralCode == null) ? 0 : referralCode.hashCode());
    result = prime
      * result
      + ((secondaryInstrument == null) ? 0 : secondaryInstrument.hashCode());
    result = prime * result
      + ((snsMap == null) ? 0 : snsMap.hashCode());
    // Enum hashCode is identity-based, so this term can differ between JVM runs while staying
    // stable within one run.
    result = prime * result + ((status == null) ? 0 : status.hashCode());
    result = prime
      * result
      + ((tertiaryInstrument == null) ? 0 : tertiaryInstrument
        .hashCode());
    result = prime
      * result
      + ((createdTimestamp == null) ? 0 : createdTimestamp.hashCode());
    return result;
  }

  /**
   * Requires the exact same runtime class, so a subclass instance never equals an Account; each
   * field pair matches when both are null or when equals holds.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Account other = (Account) obj;
    if (acceptedTermsAndConditions == null) {
      if (other.acceptedTermsAndConditions != null)
        return false;
    }
    else if (!acceptedTermsAndConditions
      .equals(other.acceptedTermsAndConditions))
      return false;
    if (acceptedTermsAndConditionsVersion == null) {
      if (other.acceptedTermsAndConditionsVersion != null)
        return false;
    }
    else if (!acceptedTermsAndConditionsVersion
      .equals(other.acceptedTermsAndConditionsVersion))
      return false;
    if (additionalEmailAddresses == null) {
      if (other.additionalEmailAddresses != null)
        return false;
    }
    else if (!additionalEmailAddresses
      .equals(other.additionalEmailAddresses))
      return false;
    if (avatarUrl == null) {
      if (other.avatarUrl != null)
        return false;
    }
    else if (!avatarUrl.equals(other.avatarUrl))
      return false;
    if (balance == null) {
      if (other.balance != null)
        return false;
    }
    else if (!balance.equals(other.balance))
      return false;
    if (bhBalanceClaimed == null) {
      if (other.bhBalanceClaimed != null)
        return false;
    }
    else if (!bhBalanceClaimed.equals(other.bhBalanceClaimed))
      return false;
    if (bhFunfundClaimed == null) {
      if (other.bhFunfundClaimed != null)
        return false;
    }
    else if (!bhFunfundClaimed.equals(other.bhFunfundClaimed))
      return false;
    if (couponCode == null) {
      if (other.couponCode != null)
        return false;
    }
    else if (!couponCode.equals(other.couponCode))
      return false;
    if (displayName == null) {
      if (other.displayName != null)
        return false;
    }
    else if (!displayName.equals(other.displayName))
      return false;
    if (encryptedFirstName == null) {
      if (other.encryptedFirstName != null)
        return false;
    }
    else if (!encryptedFirstName.equals(other.encryptedFirstName))
      return false;
    if (encryptedLastName == null) {
      if (other.encryptedLastName != null)
        return false;
    }
    else if (!encryptedLastName.equals(other.encryptedLastName))
      return false;
    if (encryptedRisePayCustomerId == null) {
      if (other.encryptedRisePayCustomerId != null)
        return false;
    }
    else if (!encryptedRisePayCustomerId
      .equals(other.encryptedRisePayCustomerId))
      return false;
    if (households == null) {
      if (other.households != null)
        return false;
    }
    else if (!households.equals(other.households))
      return false;
    if (id == null) {
      if (other.id != null)
        return false;
    }
    else if (!id.equals(other.id))
      return false;
    if (physicalAddress == null) {
      if (other.physicalAddress != null)
        return false;
    }
    else if (!physicalAddress.equals(other.physicalAddress))
      return false;
    if (primaryEmailAddress == null) {
      if (other.primaryEmailAddress != null)
        return false;
    }
    else if (!primaryEmailAddress.equals(other.primaryEmailAddress))
      return false;
    if (primaryInstrument == null) {
      if (other.primaryInstrument != null)
        return false;
    }
    else if (!primaryInstrument.equals(other.primaryInstrument))
      return false;
    if (primaryPhoneNumber == null) {
      if (other.primaryPhoneNumber != null)
        return false;
    }
    else if (!primaryPhoneNumber.equals(other.primaryPhoneNumber))
      return false;
    if (referralCode == null) {
      if (other.referralCode != null)
        return false;
    }
    else if (!referralCode.equals(other.referralCode))
      return false;
    if (secondaryInstrument == null) {
      if (other.secondaryInstrument != null)
        return false;
    }
    else if (!secondaryInstrument.equals(other.secondaryInstrument))
      return false;
    if (snsMap == null) {
      if (other.snsMap != null)
        return false;
    }
    else if (!snsMap.equals(other.snsMap))
      return false;
    // Enum constants are singletons, so == is an exact comparison here and also covers null on
    // either side.
    if (status != other.status)
      return false;
    if (tertiaryInstrument == null) {
      if (other.tertiaryInstrument != null)
        return false;
    }
    else if (!tertiaryInstrument.equals(other.tertiaryInstrument))
      return false;
    if (createdTimestamp == null) {
      if (other.createdTimestamp != null)
        return false;
    }
    else if (!createdTimestamp.equals(other.createdTimestamp))
      return false;
    return true;
  }

  public Address getMailingAddress() {
    return mailingAddress;
  }

  public void setMailingAddress(Address mailingAddress) {
    this.mailingAddress = mailingAddress;
  }

  public Address getDriversLicenseAddress() {
    return driversLicenseAddress;
  }

  public void setDriversLicenseAddress(Address driversLicenseAddress) {
    this.driversLicenseAddress = driversLicenseAddress;
  }

}
