package com.fenrovex.db.domain;

/**
 * Enumeration of payment types
 */
public enum PaymentTypeDbEnum {
  /**
   * Stored values; renaming or reordering may affect persisted data.
   */
  ACH_PAPER,
  ACH;
}
