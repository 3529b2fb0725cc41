/*
 * Bundles an encrypted primary phone number, a one-time-password request and the new credentials
 * for a password reset in a Java-serializable JSON bean. Unlike the sibling DTOs, it does not
 * extend BaseJsonObject. Equality and hashing use all three fields with null-safe comparison.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;

@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResetPasswordRequest implements Serializable {

  private static final long serialVersionUID = 1L;

  private String encryptedPrimaryPhoneNumber;

  /**
   * Nested one-time-password payload; it stays null until set and is left out of the JSON while
   * null.
   */
  private Otp otpRequest;

  private CredentialsDto newCredentials;

  public Otp getOtpRequest() {
    return otpRequest;
  }

  public void setOtpRequest(Otp otpRequest) {
    this.otpRequest = otpRequest;
  }

  public CredentialsDto getNewCredentials() {
    return newCredentials;
  }

  public void setNewCredentials(CredentialsDto newCredentials) {
    this.newCredentials = newCredentials;
  }

  public String getEncryptedPrimaryPhoneNumber() {
    return this.encryptedPrimaryPhoneNumber;
  }

  public void setEncryptedPrimaryPhoneNumber(String encryptedPrimaryPhoneNumber) {
    this.encryptedPrimaryPhoneNumber = encryptedPrimaryPhoneNumber;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Mixes the fields in the order phone, credentials, otp, the same order equals checks; with
    // all three null the result is ((31 + 0) * 31 + 0) * 31 + 0 = 29791.
    result =
        prime * result + ((this.encryptedPrimaryPhoneNumber == null) ? 0 : this.encryptedPrimaryPhoneNumber.hashCode());
    result = prime * result + ((this.newCredentials == null) ? 0 : this.newCredentials.hashCode());
    result = prime * result + ((this.otpRequest == null) ? 0 : this.otpRequest.hashCode());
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
    // The class must match exactly, so a subclass instance never compares equal to this type.
    if (getClass() != obj.getClass()) {
      return false;
    }
    ResetPasswordRequest other = (ResetPasswordRequest) obj;
    if (this.encryptedPrimaryPhoneNumber == null) {
      if (other.encryptedPrimaryPhoneNumber != null) {
        return false;
      }
    } else if (!this.encryptedPrimaryPhoneNumber.equals(other.encryptedPrimaryPhoneNumber)) {
      return false;
    }
    // Delegates to CredentialsDto.equals, so whether credentials match depends on that class's own
    // definition of equality.
    if (this.newCredentials == null) {
      if (other.newCredentials != null) {
        return false;
      }
    } else if (!this.newCredentials.equals(other.newCredentials)) {
      return false;
    }
    if (this.otpRequest == null) {
      if (other.otpRequest != null) {
        return false;
      }
    } else if (!this.otpRequest.equals(other.otpRequest)) {
      return false;
    }
    return true;
  }

}
