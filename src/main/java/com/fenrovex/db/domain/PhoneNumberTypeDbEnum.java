package com.fenrovex.db.domain;

/**
 * Enumeration of phone number types
 */
public enum PhoneNumberTypeDbEnum {
  /**
   * Stored values; renaming or reordering may affect persisted data.
   */
  MOBILE,
  HOME,
  BUSINESS;
}
