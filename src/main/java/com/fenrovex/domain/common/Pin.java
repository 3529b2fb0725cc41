/*
 * Moves an account's PIN material between the API DTO, the domain object and the database record
 * through two shared Orika mappers. Only fromDto converts the values, from public-key to symmetric
 * encryption. toDbo and fromDbo copy them unchanged, so the domain object holds whatever form the
 * database record holds.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.PinDbObject;
import com.fenrovex.domain.dto.PinDto;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;

import ma.glasnost.orika.MapperFacade;

/**
 * The hashed PIN of an account and the secret it was hashed with, both symmetrically encrypted.
 */
public class Pin {

  /**
   * Shared by every Pin; the methods below use these instances and create no mappers.
   */
  private static final MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;

  private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

  private Account account;

  private String encryptedHashedPinValue;

  private String encryptedPinSecret;

  /**
   * Maps the DTO, then re-encrypts both values from public-key to symmetric form.
   */
  public static Pin fromDto(PinDto dto) {
    // Mapping comes first so the re-encryption below works on the new Pin's fields; reassigning
    // them leaves the DTO's strings as they were.
    Pin pin = DTO_MAPPER.map(dto, Pin.class);
    pin.encryptedHashedPinValue = StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(pin.encryptedHashedPinValue);
    pin.encryptedPinSecret = StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(pin.encryptedPinSecret);
    return pin;
  }

  public PinDbObject toDbo() {
    // Nothing is re-encrypted or decrypted on the way out, so the record gets the symmetric form
    // that fromDto produced.
    return DB_MAPPER.map(this, PinDbObject.class);
  }

  public static Pin fromDbo(PinDbObject dbo) {
    // The stored values stay encrypted; the Pin carries them as read.
    return DB_MAPPER.map(dbo, Pin.class);
  }

  public Account getAccount() {
    return account;
  }

  public void setAccount(Account account) {
    this.account = account;
  }

  public String getEncryptedHashedPinValue() {
    return encryptedHashedPinValue;
  }

  public void setEncryptedHashedPinValue(String encryptedHashedPinValue) {
    this.encryptedHashedPinValue = encryptedHashedPinValue;
  }

  public String getEncryptedPinSecret() {
    return encryptedPinSecret;
  }

  public void setEncryptedPinSecret(String encryptedPinSecret) {
    this.encryptedPinSecret = encryptedPinSecret;
  }
}
