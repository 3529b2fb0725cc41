/*
 * Interval kinds; schedules store them by ordinal, so keep their order.
 */
package com.fenrovex.db.domain;

public enum RecurrenceIntervalTypeEnum {
  WEEKLY,
  MONTHLY,
  QUARTERLY,
  YEARLY
}
