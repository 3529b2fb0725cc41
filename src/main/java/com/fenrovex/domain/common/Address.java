/*
 * Carries a postal address between DTOs and database objects, converting with two shared Orika
 * mapper facades. Coming in, fromDto maps the DTO and then turns its public-key ciphertexts into
 * symmetric ones; going out, toDto decrypts the same fields in place before mapping. Database
 * conversions copy fields as they stand, so stored addresses keep the symmetric form. Equality and
 * hashing cover every field, whether encrypted or not.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.AddressDbObject;
import com.fenrovex.domain.dto.AddressDto;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ma.glasnost.orika.MapperFacade;

/**
 * A postal address. Street lines, city, state and zip code arrive public-key encrypted in the DTO
 * and are held symmetrically encrypted between storage and the DTO boundary.
 */
public class Address {

  /**
   * Static and shared by all instances; the same two facades serve every conversion in this class.
   */
  private static final MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;

  private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

  public enum Status {
    ACTIVE, DELETED
  }

  private String id;

  private String name;

  private String address1;

  private String address2;

  private String poBoxOrUnit;

  private String city;

  private String state;

  private String zipCode;

  private String encryptedRisePayAddressId;

  private Status status;

  /**
   * Maps the DTO, then re-encrypts its fields from public-key to symmetric form.
   */
  public static Address fromDto(AddressDto dto) {
    Address address = DTO_MAPPER.map(dto, Address.class);
    // Orika returns null for a null source, so a null DTO yields null without recrypting.
    if (address != null) {
      address.recrypt();
    }
    return address;
  }

  /**
   * Decrypts this address in place before mapping, so it holds plain values afterwards.
   */
  public AddressDto toDto() {
    // Mutates this object: after the call its fields hold plain text, and a later toDbo would
    // store those plain values.
    this.decrypt();
    return DTO_MAPPER.map(this, AddressDto.class);
  }

  public static List<AddressDto> toDtoList(List<Address> addresses) {
    // The result is never null: a null input list gives an empty list.
    List<AddressDto> dtos = new ArrayList<AddressDto>();
    if (addresses != null) {
      for (Address address : addresses) {
        // Null entries are dropped, so the output can be shorter than the input.
        if (address != null) {
          dtos.add(address.toDto());
        }
      }
    }
    return dtos;
  }

  public AddressDbObject toDbo() {
    // No encryption step here, so the database object receives the fields in whatever form this
    // instance holds them.
    return DB_MAPPER.map(this, AddressDbObject.class);
  }

  public static Address fromDbo(AddressDbObject dbo) {
    return DB_MAPPER.map(dbo, Address.class);
  }

  /**
   * Null entries, such as instruments without a billing address, are skipped.
   */
  public static List<Address> fromDboList(List<AddressDbObject> dbos) {
    List<Address> addresses = new ArrayList<Address>();
    if (dbos != null) {
      for (AddressDbObject dbo : dbos) {
        if (dbo != null) {
          addresses.add(fromDbo(dbo));
        }
      }
    }
    return addresses;
  }

  public void recrypt() {
    // Only address1, address2, city, state and zipCode are converted; name, poBoxOrUnit and the
    // other fields pass through unchanged.
    this.address1 = StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(this.address1);
    this.address2 = StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(this.address2);
    this.city = StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(this.city);
    this.state = StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(this.state);
    this.zipCode = StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(this.zipCode);
  }

  public void decrypt() {
    // Expects symmetric ciphertext in these five fields, the form left by recrypt or loaded
    // through fromDbo.
    this.address1 = StaticSecurityServiceImpl.decryptFromSymmetricKey(this.address1);
    this.address2 = StaticSecurityServiceImpl.decryptFromSymmetricKey(this.address2);
    this.city = StaticSecurityServiceImpl.decryptFromSymmetricKey(this.city);
    this.state = StaticSecurityServiceImpl.decryptFromSymmetricKey(this.state);
    this.zipCode = StaticSecurityServiceImpl.decryptFromSymmetricKey(this.zipCode);
  }

  /**
   * An address is usable when its first line, city, state and zip code are all present.
   */
  public boolean isValid() {
    // Checks only for null or empty strings, not content; name, address2 and poBoxOrUnit are
    // optional. For example, an address with zipCode null is invalid even if every other field is
    // set.
    return !Strings.isNullOrEmpty(address1) && !Strings.isNullOrEmpty(city) && !Strings.isNullOrEmpty(state)
      && !Strings.isNullOrEmpty(zipCode);
  }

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

  public String getAddress1() {
    return address1;
  }

  public void setAddress1(String address1) {
    this.address1 = address1;
  }

  public String getAddress2() {
    return address2;
  }

  public void setAddress2(String address2) {
    this.address2 = address2;
  }

  public String getPoBoxOrUnit() {
    return poBoxOrUnit;
  }

  public void setPoBoxOrUnit(String poBoxOrUnit) {
    this.poBoxOrUnit = poBoxOrUnit;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getZipCode() {
    return zipCode;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  public String getEncryptedRisePayAddressId() {
    return encryptedRisePayAddressId;
  }

  public void setEncryptedRisePayAddressId(String encryptedRisePayAddressId) {
    this.encryptedRisePayAddressId = encryptedRisePayAddressId;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  @Override
  public int hashCode() {
    // Covers all ten fields, so the hash changes whenever decrypt or recrypt rewrites the address
    // fields.
    return Objects.hash(id, name, address1, address2, poBoxOrUnit, city, state, zipCode,
      encryptedRisePayAddressId, status);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    Address other = (Address) obj;
    // An encrypted and a decrypted copy of the same address compare unequal, since fields are
    // compared as held; status uses == because enum constants are singletons.
    return Objects.equals(id, other.id) && Objects.equals(name, other.name)
      && Objects.equals(address1, other.address1) && Objects.equals(address2, other.address2)
      && Objects.equals(poBoxOrUnit, other.poBoxOrUnit) && Objects.equals(city, other.city)
      && Objects.equals(state, other.state) && Objects.equals(zipCode, other.zipCode)
      && Objects.equals(encryptedRisePayAddressId, other.encryptedRisePayAddressId)
      && status == other.status;
  }
}
