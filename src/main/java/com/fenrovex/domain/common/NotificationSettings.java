/*
 * Carries an account's three notification opt-out flags and converts them to and from the API DTO
 * and the database object through two shared Orika mappers, one for each pair.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.NotificationSettingsDbObject;
import com.fenrovex.domain.dto.AccountNotificationSettings;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;

import ma.glasnost.orika.MapperFacade;

/**
 * Per-account opt-outs of email, text and push notifications.
 */
public class NotificationSettings {

  private static final MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;

  /**
   * A shared static instance, used by fromDbObject and toDbObject.
   */
  private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

  private String id;

  /**
   * All three flags are Boolean wrappers and may be null, which is neither true nor false; callers
   * that unbox them must handle null first.
   */
  private Boolean disableAllEmailNotifications;

  private Boolean disableAllTextNotifications;

  private Boolean disableAllPushNotifications;

  /**
   * Returns null for a null database object.
   */
  public static NotificationSettings fromDbObject(NotificationSettingsDbObject dbObj) {
    return DB_MAPPER.map(dbObj, NotificationSettings.class);
  }

  public NotificationSettingsDbObject toDbObject() {
    return DB_MAPPER.map(this, NotificationSettingsDbObject.class);
  }

  public static NotificationSettings fromDtoObject(AccountNotificationSettings dto) {
    // Like fromDbObject, this goes straight to the mapper with no check of its own, so null
    // handling is left to the mapper.
    return DTO_MAPPER.map(dto, NotificationSettings.class);
  }

  /**
   * The reverse of fromDtoObject: it builds the API form from this object's current flags.
   */
  public AccountNotificationSettings toDtoObject() {
    return DTO_MAPPER.map(this, AccountNotificationSettings.class);
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Boolean getDisableAllEmailNotifications() {
    return disableAllEmailNotifications;
  }

  public void setDisableAllEmailNotifications(Boolean disableAllEmailNotifications) {
    this.disableAllEmailNotifications = disableAllEmailNotifications;
  }

  public Boolean getDisableAllTextNotifications() {
    return disableAllTextNotifications;
  }

  public void setDisableAllTextNotifications(Boolean disableAllTextNotifications) {
    this.disableAllTextNotifications = disableAllTextNotifications;
  }

  public Boolean getDisableAllPushNotifications() {
    return disableAllPushNotifications;
  }

  public void setDisableAllPushNotifications(Boolean disableAllPushNotifications) {
    this.disableAllPushNotifications = disableAllPushNotifications;
  }
}
