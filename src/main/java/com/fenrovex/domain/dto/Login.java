/*
 * Groups what a client sends to sign in or sign up into one JSON body, which Jackson reads through
 * the setters while ignoring unknown properties. The account, credentials and device are nested
 * objects deserialized by their own rules, while the session secret and coupon code are plain
 * strings.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Sign-in or sign-up request: the account (at least its primary phone number), credentials, the
 * device used, the client's session secret and an optional coupon code.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Login implements Serializable {

  private static final long serialVersionUID = 1L;

  private AccountDto account;

  private CredentialsDto credentials;

  private DeviceIdentifier device;

  /**
   * Kept as the client's string and included in any JSON this object is serialized to whenever it
   * is non-null.
   */
  private String sessionSecret;

  /**
   * Optional: when absent it stays null, and nothing here checks its format.
   */
  private String couponCode;

  @JsonProperty
  public AccountDto getAccount() {
    return account;
  }

  public void setAccount(AccountDto account) {
    this.account = account;
  }

  @JsonProperty
  public CredentialsDto getCredentials() {
    return credentials;
  }

  public void setCredentials(CredentialsDto credentials) {
    this.credentials = credentials;
  }

  @JsonProperty
  public DeviceIdentifier getDevice() {
    return device;
  }

  public void setDevice(DeviceIdentifier device) {
    this.device = device;
  }

  @JsonProperty
  public String getSessionSecret() {
    return sessionSecret;
  }

  public void setSessionSecret(String sessionSecret) {
    this.sessionSecret = sessionSecret;
  }

  @JsonProperty
  public String getCouponCode() {
    return couponCode;
  }

  public void setCouponCode(String couponCode) {
    this.couponCode = couponCode;
  }
}
