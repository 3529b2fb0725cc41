/*
 * Holds an account's email address in encrypted form together with its verification request, with
 * value equality over all three fields.
 */
package com.fenrovex.domain.common;

import java.util.Objects;

/**
 * An encrypted email address of an account, with the OTP request that verifies it.
 */
public class EmailAddress {

  private String id;

  private String encryptedEmailAddress;

  private OtpRequest otpVerification;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getEncryptedEmailAddress() {
    return encryptedEmailAddress;
  }

  public void setEncryptedEmailAddress(String encryptedEmailAddress) {
    this.encryptedEmailAddress = encryptedEmailAddress;
  }

  public OtpRequest getOtpVerification() {
    return otpVerification;
  }

  public void setOtpVerification(OtpRequest otpVerification) {
    this.otpVerification = otpVerification;
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal objects share a hash. Changing any of them
    // changes the hash, so remove the object from a HashSet or HashMap before editing it and add
    // it back after.
    return Objects.hash(id, encryptedEmailAddress, otpVerification);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    EmailAddress other = (EmailAddress) obj;
    return Objects.equals(id, other.id) && Objects.equals(encryptedEmailAddress, other.encryptedEmailAddress)
      && Objects.equals(otpVerification, other.otpVerification);
  }
}
