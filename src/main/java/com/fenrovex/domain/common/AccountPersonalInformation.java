/*
 * Holds a user's birth day, month, year and legal first and last name as five strings whose form
 * depends on the conversion path. fromDto maps a DTO in and passes every field through
 * StaticSecurityServiceImpl to re-encrypt it, toDto decrypts the fields in place before mapping
 * out, and the DB conversions copy the fields unchanged. Since recrypt and decrypt overwrite the
 * same fields, the order of calls on one instance decides which form the fields hold and what a
 * later conversion sees.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.AccountPersonalInformationDbObject;
import com.fenrovex.domain.dto.AccountPersonalInformationDto;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;

import ma.glasnost.orika.MapperFacade;

public class AccountPersonalInformation {

  private static final MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;

  private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

  /**
   * The five fields are rewritten as a group by recrypt and decrypt; a new field would need adding
   * to both, and to equals and hashCode.
   */
  private String encryptedBirthMonth;

  private String encryptedBirthDay;

  private String encryptedBirthYear;

  private String encryptedLegalFirstName;

  private String encryptedLegalLastName;

  /**
   * Maps the fields exactly as currently held, with no crypto step, so calling it after toDto maps
   * the decrypted results.
   */
  public AccountPersonalInformationDbObject toDbo() {
    return DB_MAPPER.map(this, AccountPersonalInformationDbObject.class);
  }

  /**
   * Maps the DTO into a new instance and runs recrypt before returning, so callers receive fields
   * already passed through reEncryptFromPubToSymmetric.
   */
  public static AccountPersonalInformation fromDto(
    AccountPersonalInformationDto dto) {

    AccountPersonalInformation api = DTO_MAPPER.map(dto,
      AccountPersonalInformation.class);

    // Recrypt everything
    api.recrypt();

    return api;

  }

  /**
   * Each field is replaced by the result of reEncryptFromPubToSymmetric on its current value; null
   * fields are passed in too, so their result is whatever that method returns for null.
   */
  private void recrypt() {

    this.encryptedBirthDay = StaticSecurityServiceImpl
      .reEncryptFromPubToSymmetric(this.encryptedBirthDay);
    this.encryptedBirthMonth = StaticSecurityServiceImpl
      .reEncryptFromPubToSymmetric(this.encryptedBirthMonth);
    this.encryptedBirthYear = StaticSecurityServiceImpl
      .reEncryptFromPubToSymmetric(this.encryptedBirthYear);
    this.encryptedLegalFirstName = StaticSecurityServiceImpl
      .reEncryptFromPubToSymmetric(this.encryptedLegalFirstName);
    this.encryptedLegalLastName = StaticSecurityServiceImpl
      .reEncryptFromPubToSymmetric(this.encryptedLegalLastName);

  }

  /**
   * Counterpart of recrypt using decryptFromSymmetricKey; after it runs, the fields named
   * encrypted hold the decrypted results.
   */
  private void decrypt() {

    this.encryptedBirthDay = StaticSecurityServiceImpl
      .decryptFromSymmetricKey(this.encryptedBirthDay);
    this.encryptedBirthMonth = StaticSecurityServiceImpl
      .decryptFromSymmetricKey(this.encryptedBirthMonth);
    this.encryptedBirthYear = StaticSecurityServiceImpl
      .decryptFromSymmetricKey(this.encryptedBirthYear);
    this.encryptedLegalFirstName = StaticSecurityServiceImpl
      .decryptFromSymmetricKey(this.encryptedLegalFirstName);
    this.encryptedLegalLastName = StaticSecurityServiceImpl
      .decryptFromSymmetricKey(this.encryptedLegalLastName);

  }

  /**
   * Runs decrypt on this instance itself, so each call applies decryptFromSymmetricKey again to
   * the current values and changes what later calls see.
   */
  public AccountPersonalInformationDto toDto() {
    this.decrypt();
    return DTO_MAPPER.map(this, AccountPersonalInformationDto.class);
  }

  /**
   * Copies the stored fields into a new instance without any crypto step.
   */
  public static AccountPersonalInformation fromDbo(
    AccountPersonalInformationDbObject dbo) {
    return DB_MAPPER.map(dbo, AccountPersonalInformation.class);
  }

  public String getEncryptedBirthMonth() {
    return encryptedBirthMonth;
  }

  public void setEncryptedBirthMonth(String encryptedBirthMonth) {
    this.encryptedBirthMonth = encryptedBirthMonth;
  }

  public String getEncryptedBirthDay() {
    return encryptedBirthDay;
  }

  public void setEncryptedBirthDay(String encryptedBirthDay) {
    this.encryptedBirthDay = encryptedBirthDay;
  }

  public String getEncryptedBirthYear() {
    return encryptedBirthYear;
  }

  public void setEncryptedBirthYear(String encryptedBirthYear) {
    this.encryptedBirthYear = encryptedBirthYear;
  }

  public String getEncryptedLegalFirstName() {
    return encryptedLegalFirstName;
  }

  public void setEncryptedLegalFirstName(String encryptedLegalFirstName) {
    this.encryptedLegalFirstName = encryptedLegalFirstName;
  }

  public String getEncryptedLegalLastName() {
    return encryptedLegalLastName;
  }

  public void setEncryptedLegalLastName(String encryptedLegalLastName) {
    this.encryptedLegalLastName = encryptedLegalLastName;
  }

  /**
   * Covers all five fields, a null adding 0 and int arithmetic wrapping on overflow; since the
   * fields change on recrypt or decrypt, the hash of one instance changes with them.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime
      * result
      + ((encryptedBirthDay == null) ? 0 : encryptedBirthDay.hashCode());
    result = prime
      * result
      + ((encryptedBirthMonth == null) ? 0 : encryptedBirthMonth.hashCode());
    result = prime
      * result
      + ((encryptedBirthYear == null) ? 0 : encryptedBirthYear.hashCode());
    result = prime
      * result
      + ((encryptedLegalFirstName == null) ? 0 : encryptedLegalFirstName
        .hashCode());
    result = prime
      * result
      + ((encryptedLegalLastName == null) ? 0 : encryptedLegalLastName
        .hashCode());
    return result;
  }

  /**
   * Requires the same runtime class and compares the five fields pairwise, treating two nulls as
   * equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    AccountPersonalInformation other = (AccountPersonalInformation) obj;
    if (encryptedBirthDay == null) {
      if (other.encryptedBirthDay != null)
        return false;
    }
    else if (!encryptedBirthDay.equals(other.encryptedBirthDay))
      return false;
    if (encryptedBirthMonth == null) {
      if (other.encryptedBirthMonth != null)
        return false;
    }
    else if (!encryptedBirthMonth.equals(other.encryptedBirthMonth))
      return false;
    if (encryptedBirthYear == null) {
      if (other.encryptedBirthYear != null)
        return false;
    }
    else if (!encryptedBirthYear.equals(other.encryptedBirthYear))
      return false;
    if (encryptedLegalFirstName == null) {
      if (other.encryptedLegalFirstName != null)
        return false;
    }
    else if (!encryptedLegalFirstName
      .equals(other.encryptedLegalFirstName))
      return false;
    if (encryptedLegalLastName == null) {
      if (other.encryptedLegalLastName != null)
        return false;
    }
    else if (!encryptedLegalLastName.equals(other.encryptedLegalLastName))
      return false;
    return true;
  }

}
