/*
 * Carries a new user's encrypted email and encrypted phone number as JSON. Either one is omitted
 * when it is null or empty, and unknown input properties are ignored.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewUserReferenceDto {

  private String encryptedEmail;
  private String encryptedPhoneNumber;

  /**
   * Renames the bean property email to encryptedEmail in JSON, and setEmail reads it under that
   * same name; values are stored as given, not encrypted here.
   */
  @JsonProperty("encryptedEmail")
  public String getEmail() {
    return encryptedEmail;
  }

  public void setEmail(String email) {
    this.encryptedEmail = email;
  }

  @JsonProperty("encryptedPhoneNumber")
  public String getPhoneNumber() {
    return encryptedPhoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.encryptedPhoneNumber = phoneNumber;
  }
}
