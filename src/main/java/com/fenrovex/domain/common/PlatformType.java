package com.fenrovex.domain.common;

/**
 * Push notification platform of a device.
 */
public enum PlatformType {
  /**
   * Declaration order fixes each constant's ordinal().
   */
  APPLE, GOOGLE
}
