/*
 * Lists free and premium subscription tiers for user and parent accounts.
 */
package com.fenrovex.domain.common;

public enum AccountSubscriptionEnum {

  USER_FREE,
  USER_PREMIUM,
  PARENT_FREE,
  PARENT_PREMIUM
}
