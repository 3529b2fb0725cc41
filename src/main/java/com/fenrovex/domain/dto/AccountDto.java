/*
 * Carries account data as JSON and also acts as a Principal whose name is the display name. Avatar
 * URL, terms acceptance and terms version are held in Optional wrappers, so three states stay
 * apart: never set (the field is null), set to null (absent), and set to a value. The getters
 * return null for the first two states, and the has-methods tell them apart. The ID is write-once,
 * and makeLight produces a copy with personal fields cleared. equals and hashCode compare a fixed
 * set of fields and count a null or zero creation timestamp as the same value.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.security.Principal;
import java.util.Calendar;
import java.util.List;

/**
 * Represents a data transfer object representing account information.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountDto extends BaseJsonObject implements Principal, Serializable {

  private static final long serialVersionUID = 1L;

  private String id;

  private String encryptedEmailAddress;

  private String displayName;

  private String encryptedFirstName;

  private String encryptedLastName;

  /**
   * Null means the setter was never called; Optional.absent means it was called with null. JSON
   * output goes through the getter, so under NON_NULL both cases emit nothing.
   */
  private Optional<String> avatarUrl;

  private Optional<Boolean> acceptedTermsAndConditions;

  private Optional<String> termsAndConditionsVersion;

  private CredentialsDto credentials;

  private PhoneNumberDto primaryPhoneNumber;

  private List<String> otherEncryptedEmailAddresses;

  private AddressDto physicalAddress;

  private String referralCode;

  private String thirdParty;

  /**
   * Epoch milliseconds. A value of 0 is treated like null in equals and hashCode.
   */
  private Long createdTimestamp;

  private List<InstrumentDto> instruments;

  private AddressDto mailingAddress;

  private AddressDto driversLicenseAddress;

  public AccountDto() {

  }

  /**
   * Shallow copy: lists and nested DTOs are shared with the source, so adding to instruments on
   * one shows on the other. The Optional wrappers are copied as they are, which keeps the
   * never-set versus set-to-null state.
   */
  public AccountDto(final AccountDto dto) {
    this.id = dto.id;
    this.encryptedEmailAddress = dto.encryptedEmailAddress;
    this.displayName = dto.displayName;
    this.avatarUrl = dto.avatarUrl;
    this.acceptedTermsAndConditions = dto.acceptedTermsAndConditions;
    this.termsAndConditionsVersion = dto.termsAndConditionsVersion;
    this.credentials = dto.credentials;
    this.primaryPhoneNumber = dto.primaryPhoneNumber;
    this.otherEncryptedEmailAddresses = dto.otherEncryptedEmailAddresses;
    this.encryptedFirstName = dto.encryptedFirstName;
    this.encryptedLastName = dto.encryptedLastName;
    this.physicalAddress = dto.physicalAddress;
    this.referralCode = dto.referralCode;
    this.createdTimestamp = dto.createdTimestamp;
    this.instruments = dto.instruments;
    this.mailingAddress = dto.mailingAddress;
    this.driversLicenseAddress = dto.driversLicenseAddress;
  }

  @JsonProperty
  public String getId() {
    return id;
  }

  /**
   * Write-once. The call succeeds while the current ID is null or empty. Once a non-empty ID is
   * held, any call throws IllegalModificationException, even one with the same value. Example:
   * setId("a") then setId("b") throws, but setId("") then setId("b") succeeds.
   */
  public void setId(final String id) {
    if (Strings.isNullOrEmpty(this.id)) {
      this.id = id;
    } else {
      throw new IllegalModificationException("Cannot modify the ID of an AccountDto that has an ID");
    }
  }

  @JsonProperty("encryptedEmailAddress")
  public String getEncryptedEmailAddress() {
    return encryptedEmailAddress;
  }

  public void setEncryptedEmailAddress(final String emailAddress) {
    this.encryptedEmailAddress = emailAddress;
  }

  @JsonProperty("otherEncryptedEmailAddresses")
  public List<String> getOtherEncryptedEmailAddresses() {
    return otherEncryptedEmailAddresses;
  }

  public void setOtherEncryptedEmailAddresses(final List<String> emailAddresses) {
    this.otherEncryptedEmailAddresses = emailAddresses;
  }

  @JsonProperty("primaryPhoneNumber")
  public PhoneNumberDto getPrimaryPhoneNumber() {
    return primaryPhoneNumber;
  }

  public void setPrimaryPhoneNumber(final PhoneNumberDto primaryPhoneNumber) {
    this.primaryPhoneNumber = primaryPhoneNumber;
  }

  @JsonProperty("displayName")
  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(final String displayName) {
    this.displayName = displayName;
  }

  @JsonProperty("encryptedFirstName")
  public String getEncryptedFirstName() {
    return encryptedFirstName;
  }

  public void setEncryptedFirstName(final String encryptedFirstName) {
    this.encryptedFirstName = encryptedFirstName;
  }

  @JsonProperty("encryptedLastName")
  public String getEncryptedLastName() {
    return encryptedLastName;
  }

  public void setEncryptedLastName(final String encryptedLastName) {
    this.encryptedLastName = encryptedLastName;
  }

  /**
   * Joins the two encrypted values with a space without decrypting them. Through string
   * concatenation a null part appears as the text null, so null and X give "null X".
   */
  public String getFirstNameLastName() {
    return encryptedFirstName + " " + encryptedLastName;
  }

  /**
   * The Principal name is the display name. JsonIgnore stops it from being written as a separate
   * name property beside displayName, and setName writes the same field as setDisplayName.
   */
  @Override
  @JsonIgnore
  public String getName() {
    return displayName;
  }

  public void setName(final String displayName) {
    this.displayName = displayName;
  }

  /**
   * Both never-set and set-to-null return null here; use hasAvatarUrl to tell them apart.
   */
  @JsonProperty("avatarUrl")
  public String getAvatarUrl() {
    if (avatarUrl == null) {
      return null;
    } else {
      return avatarUrl.orNull();
    }
  }

  @JsonProperty("avatarUrl")
  public void setAvatarUrl(final String avatarUrl) {
    // fromNullable stores absent for null. After setAvatarUrl(null), hasAvatarUrl returns true
    // while getAvatarUrl returns null.
    this.avatarUrl = Optional.fromNullable(avatarUrl);
  }

  /**
   * True once the setter has run, even with null; false only while the field has never been set.
   */
  public boolean hasAvatarUrl() {
    return avatarUrl != null;
  }



  /**
   * Same three-state handling as avatarUrl: never set and set to null both return null.
   */
  @JsonProperty("acceptedTermsAndConditions")
  public Boolean getAcceptedTermsAndConditions() {
    if (acceptedTermsAndConditions == null) {
      return null;
    } else {
      return acceptedTermsAndConditions.orNull();
    }
  }

  @JsonProperty("acceptedTermsAndConditions")
  public void setAcceptedTermsAndConditions(final Boolean acceptedTermsAndConditions) {
    this.acceptedTermsAndConditions = Optional.fromNullable(acceptedTermsAndConditions);
  }

  /**
   * Reports whether the setter was called, not whether the terms were accepted, so a stored false
   * still gives true.
   */
  public boolean hasAcceptedTermsAndConditions() {
    return acceptedTermsAndConditions != null;
  }

  @JsonProperty("termsAndConditionsVersion")
  public String getTermsAndConditionsVersion() {
    if (termsAndConditionsVersion == null) {
      return null;
    } else {
      return termsAndConditionsVersion.orNull();
    }
  }

  @JsonProperty("termsAndConditionsVersion")
  public void setTermsAndConditionsVersion(final String termsAndConditionsVersion) {
    this.termsAndConditionsVersion = Optional.fromNullable(termsAndConditionsVersion);
  }

  /**
   * True after any setter call, including one with null.
   */
  public boolean hasTermsAndConditionsVersion() {
    return termsAndConditionsVersion != null;
  }

  @JsonProperty
  public CredentialsDto getCredentials() {
    return credentials;
  }

  public void setCredentials(final CredentialsDto credentials) {
    this.credentials = credentials;
  }

  public AddressDto getPhysicalAddress() {
    return physicalAddress;
  }

  public void setPhysicalAddress(final AddressDto physicalAddress) {
    this.physicalAddress = physicalAddress;
  }

  /**
   * Serialized under the JSON name referralCode even though the accessor is named
   * getReferralCodeString.
   */
  @JsonProperty("referralCode")
  public String getReferralCodeString() {
    return referralCode;
  }

  public void setReferralCodeString(final String referralCode) {
    this.referralCode = referralCode;
  }

  public AddressDto getMailingAddress() {
    return mailingAddress;
  }

  @JsonProperty("thirdParty")
  public String getThirdParty() {
    return thirdParty;
  }

  public void setThirdParty(final String thirdParty) {
    this.thirdParty = thirdParty;
  }

  @JsonProperty("createdTimestamp")
  public Long getCreatedTimestamp() {
    return createdTimestamp;
  }

  public void setCreatedTimestamp(final Long createdTimestamp) {
    this.createdTimestamp = createdTimestamp;
  }

  @JsonProperty("instruments")
  public List<InstrumentDto> getInstruments() {
    return instruments;
  }

  public void setInstruments(final List<InstrumentDto> instruments) {
    this.instruments = instruments;
  }

  public void setMailingAddress(final AddressDto mailingAddress) {
    this.mailingAddress = mailingAddress;
  }

  public AddressDto getDriversLicenseAddress() {
    return driversLicenseAddress;
  }

  public void setDriversLicenseAddress(final AddressDto driversLicenseAddress) {
    this.driversLicenseAddress = driversLicenseAddress;
  }

  /**
   * Copies this DTO, then clears the terms fields, email, names, physical address and instruments,
   * and stamps createdTimestamp with the current time in milliseconds. This object is left
   * unchanged, because only the copy's fields are reassigned. The terms fields are cleared through
   * their setters, so on the copy the has-methods return true, the getters return null, and
   * NON_NULL leaves them out of JSON. The ID, display name, avatar, credentials, phone number,
   * other email addresses, referral code, and mailing and license addresses are kept.
   */
  public AccountDto makeLight() {
    final AccountDto lightDto = new AccountDto(this);
    lightDto.setTermsAndConditionsVersion(null);
    lightDto.setAcceptedTermsAndConditions(null);
    lightDto.setEncryptedEmailAddress(null);
    lightDto.setEncryptedFirstName(null);
    lightDto.setEncryptedLastName(null);
    lightDto.setPhysicalAddress(null);
    lightDto.setCreatedTimestamp(Calendar.getInstance().getTimeInMillis());
    lightDto.setInstruments(null);
    return lightDto;
  }

  /**
   * A fold with multiplier 31 over the same fields equals compares, so equal objects hash equally.
   * thirdParty, mailingAddress and driversLicenseAddress take part in neither method. The Optional
   * wrappers are hashed themselves, so a never-set field contributes 0 while a set-to-null field
   * contributes the absent wrapper's hash.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result =
        prime * result + ((acceptedTermsAndConditions == null) ? 0 : acceptedTermsAndConditions.hashCode());
    result = prime * result + ((avatarUrl == null) ? 0 : avatarUrl.hashCode());
    result = prime * result + ((credentials == null) ? 0 : credentials.hashCode());
    result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
    result =
        prime * result + ((encryptedEmailAddress == null) ? 0 : encryptedEmailAddress.hashCode());
    result = prime * result + ((encryptedFirstName == null) ? 0 : encryptedFirstName.hashCode());
    result = prime * result + ((encryptedLastName == null) ? 0 : encryptedLastName.hashCode());
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result =
        prime * result
            + ((otherEncryptedEmailAddresses == null) ? 0 : otherEncryptedEmailAddresses.hashCode());
    result = prime * result + ((physicalAddress == null) ? 0 : physicalAddress.hashCode());
    result = prime * result + ((primaryPhoneNumber == null) ? 0 : primaryPhoneNumber.hashCode());
    result = prime * result + ((referralCode == null) ? 0 : referralCode.hashCode());
    result =
        prime * result + ((termsAndConditionsVersion == null) ? 0 : termsAndConditionsVersion.hashCode());
    // Null and 0 both contribute 0, which matches equals treating them as the same value.
    result = prime * result
        + ((createdTimestamp == null || createdTimestamp == 0) ? 0 : createdTimestamp.hashCode());
    result = prime * result + ((instruments == null) ? 0 : instruments.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires an exact class match, so an instance of a subclass never equals a plain AccountDto,
    // and equals stays symmetric.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final AccountDto other = (AccountDto) obj;
    // Compares the wrappers, so a never-set field and a field set to null are unequal even though
    // both getters return null.
    if (acceptedTermsAndConditions == null) {
      if (other.acceptedTermsAndConditions != null) {
        return false;
      }
    } else if (!acceptedTermsAndConditions.equals(other.acceptedTermsAndConditions)) {
      return false;
    }
    if (avatarUrl == null) {
      if (other.avatarUrl != null) {
        return false;
      }
    } else if (!avatarUrl.equals(other.avatarUrl)) {
      return false;
    }
    if (credentials == null) {
      if (other.credentials != null) {
        return false;
      }
    } else if (!credentials.equals(other.credentials)) {
      return false;
    }
    if (displayName == null) {
      if (other.displayName != null) {
        return false;
      }
    } else if (!displayName.equals(other.displayName)) {
      return false;
    }
    if (encryptedEmailAddress == null) {
      if (other.encryptedEmailAddress != null) {
        return false;
      }
    } else if (!encryptedEmailAddress.equals(other.encryptedEmailAddress)) {
      return false;
    }
    if (encryptedFirstName == null) {
      if (other.encryptedFirstName != null) {
        return false;
      }
    } else if (!encryptedFirstName.equals(other.encryptedFirstName)) {
      return false;
    }
    if (encryptedLastName == null) {
      if (other.encryptedLastName != null) {
        return false;
      }
    } else if (!encryptedLastName.equals(other.encryptedLastName)) {
      return false;
    }
    if (id == null) {
      if (other.id != null) {
        return false;
      }
    } else if (!id.equals(other.id)) {
      return false;
    }
    if (otherEncryptedEmailAddresses == null) {
      if (other.otherEncryptedEmailAddresses != null) {
        return false;
      }
    } else if (!otherEncryptedEmailAddresses.equals(other.otherEncryptedEmailAddresses)) {
      return false;
    }
    if (physicalAddress == null) {
      if (other.physicalAddress != null) {
        return false;
      }
    } else if (!physicalAddress.equals(other.physicalAddress)) {
      return false;
    }
    if (primaryPhoneNumber == null) {
      if (other.primaryPhoneNumber != null) {
        return false;
      }
    } else if (!primaryPhoneNumber.equals(other.primaryPhoneNumber)) {
      return false;
    }
    if (referralCode == null) {
      if (other.referralCode != null) {
        return false;
      }
    } else if (!referralCode.equals(other.referralCode)) {
      return false;
    }
    if (termsAndConditionsVersion == null) {
      if (other.termsAndConditionsVersion != null) {
        return false;
      }
    } else if (!termsAndConditionsVersion.equals(other.termsAndConditionsVersion)) {
      return false;
    }
    // Null and 0 count as one unset value. For example, 0 against null is equal, null against 5 is
    // not, and 5 against 5 falls through to Long.equals.
    if (createdTimestamp == null || createdTimestamp == 0) {
      if (other.createdTimestamp != null && other.createdTimestamp != 0) {
        return false;
      }
    } else if (!createdTimestamp.equals(other.createdTimestamp)) {
      return false;
    }
    if (instruments == null) {
      if (other.instruments != null) {
        return false;
      }
    } else if (!instruments.equals(other.instruments)) {
      return false;
    }
    return true;
  }

}
