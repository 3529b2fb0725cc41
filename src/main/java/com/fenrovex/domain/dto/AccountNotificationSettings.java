/*
 * Holds per-account switches that turn off email, text or push notifications, written as JSON with
 * null values left out. The switches are Boolean objects, so null (not given) stays distinct from
 * false.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountNotificationSettings extends BaseJsonObject implements Serializable {

  public enum Alert {
    EMAIL, TEXT, INAPP, PUSH, WEARABLE
  }

  private static final long serialVersionUID = 1L;

  private String id;

  private Boolean disableAllEmailNotifications;
  private Boolean disableAllTextNotifications;
  private Boolean disableAllPushNotifications;



  @JsonProperty
  public String getId() {
    return this.id;
  }

  /**
   * Write-once without an error: once an ID is held, later calls are ignored rather than rejected.
   * An empty string counts as held and blocks any later ID.
   */
  public void setId(String id) {
    if (this.id == null) {
      this.id = id;
    }
  }

  @JsonProperty
  public Boolean getDisableAllEmailNotifications() {
    return disableAllEmailNotifications;
  }


  @JsonProperty
  public Boolean getDisableAllTextNotifications() {
    return disableAllTextNotifications;
  }

  public Boolean getDisableAllPushNotifications() {
    return disableAllPushNotifications;
  }

  public void setDisableAllPushNotifications(final Boolean disableAllPushNotifications) {
    this.disableAllPushNotifications = disableAllPushNotifications;
  }

  public void setDisableAllEmailNotifications(final Boolean disableAllEmailNotifications) {
    this.disableAllEmailNotifications = disableAllEmailNotifications;
  }

  public void setDisableAllTextNotifications(final Boolean disableAllTextNotifications) {
    this.disableAllTextNotifications = disableAllTextNotifications;
  }


}
