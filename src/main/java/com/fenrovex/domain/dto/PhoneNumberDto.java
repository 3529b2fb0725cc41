/*
 * Carries one phone number entry as JSON, holding the number only in encrypted form along with its
 * kind and whether it is verified. equals and hashCode use all four fields, so instances work as
 * hash set and map keys as long as they are not changed while stored.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * An encrypted phone number as exchanged with clients.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneNumberDto implements Serializable {

  private static final long serialVersionUID = 1L;

  public enum Type {
    MOBILE, HOME, BUSINESS
  }

  private String id;

  private String encryptedPhoneNumber;

  private Type type;

  /**
   * Boxed, so null means not stated, and equals treats null as different from false.
   */
  private Boolean verified;

  @JsonProperty
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty
  public String getEncryptedPhoneNumber() {
    return encryptedPhoneNumber;
  }

  public void setEncryptedPhoneNumber(String encryptedPhoneNumber) {
    this.encryptedPhoneNumber = encryptedPhoneNumber;
  }

  @JsonProperty
  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  @JsonProperty
  public Boolean getVerified() {
    return verified;
  }

  public void setVerified(Boolean verified) {
    this.verified = verified;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, encryptedPhoneNumber, type, verified);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    PhoneNumberDto other = (PhoneNumberDto) obj;
    // The type is compared with == because each enum constant has a single instance. The other
    // fields go through Objects.equals, which also treats two nulls as a match.
    return Objects.equals(id, other.id) && Objects.equals(encryptedPhoneNumber, other.encryptedPhoneNumber)
        && type == other.type && Objects.equals(verified, other.verified);
  }
}
