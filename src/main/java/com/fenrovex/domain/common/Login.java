package com.fenrovex.domain.common;

/**
 * What a client sends to sign in or sign up: the account, its credentials, the device used and
 * the session secret.
 */
public class Login {

  /**
   * All fields start null and the setters accept null. Nothing here checks that account,
   * credentials and device belong together.
   */
  private Account account;

  private Credentials credentials;

  private Device device;

  private String sessionSecret;

  private String couponCode;

  public Account getAccount() {
    return account;
  }

  public void setAccount(Account account) {
    this.account = account;
  }

  public Credentials getCredentials() {
    return credentials;
  }

  public void setCredentials(Credentials credentials) {
    this.credentials = credentials;
  }

  public Device getDevice() {
    return device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public String getSessionSecret() {
    return sessionSecret;
  }

  public void setSessionSecret(String sessionSecret) {
    this.sessionSecret = sessionSecret;
  }

  public String getCouponCode() {
    return couponCode;
  }

  public void setCouponCode(String couponCode) {
    this.couponCode = couponCode;
  }
}
