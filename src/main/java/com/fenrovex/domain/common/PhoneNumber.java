/*
 * Holds a phone number in encrypted form with its type, a verification flag and the OTP request
 * used to verify it, and compares instances by all five fields. Both equals and hashCode go
 * through java.util.Objects, so null fields need no checks, and two numbers with every field null
 * are equal and hash alike.
 */
package com.fenrovex.domain.common;

import java.util.Objects;

/**
 * An encrypted phone number, its type, and whether it has been verified by OTP.
 */
public class PhoneNumber {

  public enum Type {
    MOBILE, HOME, BUSINESS
  }

  private String id;

  private String encryptedPhoneNumber;

  private Type type;

  /**
   * A Boolean, so null is a third state: Objects.equals treats null and FALSE as different.
   */
  private Boolean verified;

  /**
   * Takes part in equality, so OtpRequest.equals decides whether two otherwise identical numbers
   * match.
   */
  private OtpRequest verificationOtpRequest;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getEncryptedPhoneNumber() {
    return encryptedPhoneNumber;
  }

  public void setEncryptedPhoneNumber(String encryptedPhoneNumber) {
    this.encryptedPhoneNumber = encryptedPhoneNumber;
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public Boolean getVerified() {
    return verified;
  }

  public void setVerified(Boolean verified) {
    this.verified = verified;
  }

  public OtpRequest getVerificationOtpRequest() {
    return verificationOtpRequest;
  }

  public void setVerificationOtpRequest(OtpRequest verificationOtpRequest) {
    this.verificationOtpRequest = verificationOtpRequest;
  }

  @Override
  public int hashCode() {
    // Covers the same five fields as equals; a field added to one must go into the other, or equal
    // numbers could hash apart.
    return Objects.hash(id, encryptedPhoneNumber, type, verified, verificationOtpRequest);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    PhoneNumber other = (PhoneNumber) obj;
    // Type is compared with == because each enum constant is a single instance.
    return Objects.equals(id, other.id) && Objects.equals(encryptedPhoneNumber, other.encryptedPhoneNumber)
      && type == other.type && Objects.equals(verified, other.verified)
      && Objects.equals(verificationOtpRequest, other.verificationOtpRequest);
  }
}
