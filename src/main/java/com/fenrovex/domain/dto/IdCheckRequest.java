/*
 * Carries a person's legal first and last name, the day, month and year of birth each held as an
 * encrypted string, and the address shown on a driver's license. Plain getters and setters fill
 * it. Both equals and hashCode cover all six fields, so two requests with the same values compare
 * equal and hash alike.
 */
package com.fenrovex.domain.dto;

public class IdCheckRequest extends BaseJsonObject {

  private static final long serialVersionUID = 1L;
  
  private String legalFirstName;
  private String legalLastName;
  
  /**
   * The month the user was born in, encrypted.
   */
  private String encryptedBirthMonth;
  
  /**
   * @see IdCheckRequest#encryptedBirthMonth
   */
  private String encryptedBirthYear;
  
  /**
   * @see IdCheckRequest#encryptedBirthMonth
   */
  private String encryptedBirthDayOfMonth;
  /**
   * Compared and hashed through AddressDto's own equals and hashCode, so requests match on address
   * only as far as that class defines equality.
   */
  private AddressDto driversLicenseAddress;

  public String getLegalFirstName() {
    return legalFirstName;
  }
  public void setLegalFirstName(String legalFirstName) {
    this.legalFirstName = legalFirstName;
  }
  public String getLegalLastName() {
    return legalLastName;
  }
  public void setLegalLastName(String legalLastName) {
    this.legalLastName = legalLastName;
  }
  public String getEncryptedBirthMonth() {
    return encryptedBirthMonth;
  }
  public void setEncryptedBirthMonth(String encryptedBirthMonth) {
    this.encryptedBirthMonth = encryptedBirthMonth;
  }
  public String getEncryptedBirthYear() {
    return encryptedBirthYear;
  }
  public void setEncryptedBirthYear(String encryptedBirthYear) {
    this.encryptedBirthYear = encryptedBirthYear;
  }
  public String getEncryptedBirthDayOfMonth() {
    return encryptedBirthDayOfMonth;
  }
  public void setEncryptedBirthDayOfMonth(String encryptedBirthDayOfMonth) {
    this.encryptedBirthDayOfMonth = encryptedBirthDayOfMonth;
  }
  public AddressDto getDriversLicenseAddress() {
    return driversLicenseAddress;
  }
  public void setDriversLicenseAddress(AddressDto driversLicenseAddress) {
    this.driversLicenseAddress = driversLicenseAddress;
  }
  
  @Override
  public int hashCode() {
    // Folds each field into a running value, multiplying by 31 before each addition, with a null
    // field adding 0. With every field null, the result runs 1, 31, 961, 29791, 923521, 28629151,
    // 887503681. Because all fields are mutable, changing one after the object is placed in a
    // hash-based collection leaves it stored under its old hash.
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((driversLicenseAddress == null) ? 0 : driversLicenseAddress.hashCode());
    result = prime * result + ((encryptedBirthDayOfMonth == null) ? 0
        : encryptedBirthDayOfMonth.hashCode());
    result = prime * result
        + ((encryptedBirthMonth == null) ? 0 : encryptedBirthMonth.hashCode());
    result = prime * result + ((encryptedBirthYear == null) ? 0 : encryptedBirthYear.hashCode());
    result = prime * result + ((legalFirstName == null) ? 0 : legalFirstName.hashCode());
    result = prime * result + ((legalLastName == null) ? 0 : legalLastName.hashCode());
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
    // Comparing exact classes means an instance of a subclass never equals an IdCheckRequest,
    // which keeps equals symmetric.
    if (getClass() != obj.getClass()) {
      return false;
    }
    IdCheckRequest other = (IdCheckRequest) obj;
    // Each field check treats two nulls as equal and a null against a value as unequal; the
    // encrypted birth fields are compared as stored strings, not as the dates they encrypt.
    if (driversLicenseAddress == null) {
      if (other.driversLicenseAddress != null) {
        return false;
      }
    } else if (!driversLicenseAddress.equals(other.driversLicenseAddress)) {
      return false;
    }
    if (encryptedBirthDayOfMonth == null) {
      if (other.encryptedBirthDayOfMonth != null) {
        return false;
      }
    } else if (!encryptedBirthDayOfMonth.equals(other.encryptedBirthDayOfMonth)) {
      return false;
    }
    if (encryptedBirthMonth == null) {
      if (other.encryptedBirthMonth != null) {
        return false;
      }
    } else if (!encryptedBirthMonth.equals(other.encryptedBirthMonth)) {
      return false;
    }
    if (encryptedBirthYear == null) {
      if (other.encryptedBirthYear != null) {
        return false;
      }
    } else if (!encryptedBirthYear.equals(other.encryptedBirthYear)) {
      return false;
    }
    if (legalFirstName == null) {
      if (other.legalFirstName != null) {
        return false;
      }
    } else if (!legalFirstName.equals(other.legalFirstName)) {
      return false;
    }
    if (legalLastName == null) {
      if (other.legalLastName != null) {
        return false;
      }
    } else if (!legalLastName.equals(other.legalLastName)) {
      return false;
    }
    return true;
  }
}
