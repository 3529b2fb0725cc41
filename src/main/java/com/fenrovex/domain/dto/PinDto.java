/*
 * Carries two encrypted PIN strings as a JSON and Java-serializable value object that is compared
 * and hashed by both strings, plus a nested response type that holds a single success flag. Null
 * fields are left out of the JSON, and unknown incoming keys are ignored.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PinDto extends BaseJsonObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String encryptedHashedPinValue;

  private String encryptedPinSecret;

  public String getEncryptedHashedPinValue() {
    return this.encryptedHashedPinValue;
  }

  public void setEncryptedHashedPinValue(String encryptedPinValue) {
    this.encryptedHashedPinValue = encryptedPinValue;
  }

  public String getEncryptedPinSecret() {
    return this.encryptedPinSecret;
  }

  public void setEncryptedPinSecret(String encryptedPinSecret) {
    this.encryptedPinSecret = encryptedPinSecret;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Mixes in the secret first and then the hashed value, with null counting as 0; with both
    // fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
    result = prime * result + ((this.encryptedPinSecret == null) ? 0 : this.encryptedPinSecret.hashCode());
    result = prime * result + ((this.encryptedHashedPinValue == null) ? 0 : this.encryptedHashedPinValue.hashCode());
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
    // The class must match exactly, so an instance of a subclass never equals a PinDto even when
    // both strings are the same.
    if (getClass() != obj.getClass()) {
      return false;
    }
    PinDto other = (PinDto) obj;
    if (this.encryptedPinSecret == null) {
      if (other.encryptedPinSecret != null) {
        return false;
      }
    } else if (!this.encryptedPinSecret.equals(other.encryptedPinSecret)) {
      return false;
    }
    if (this.encryptedHashedPinValue == null) {
      if (other.encryptedHashedPinValue != null) {
        return false;
      }
    } else if (!this.encryptedHashedPinValue.equals(other.encryptedHashedPinValue)) {
      return false;
    }
    return true;
  }

  /**
   * Standalone nested type: it neither extends BaseJsonObject nor implements Serializable, and a
   * null flag is dropped from its JSON.
   */
  @JsonInclude(Include.NON_NULL)
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class PinResponseDto {

    private Boolean successful;

    /**
     * @return the successful
     */
    @JsonProperty
    public Boolean getSuccessful() {
      return this.successful;
    }

    /**
     * @param successful the successful to set
     */
    public void setSuccessful(Boolean successful) {
      this.successful = successful;
    }

  }

}
