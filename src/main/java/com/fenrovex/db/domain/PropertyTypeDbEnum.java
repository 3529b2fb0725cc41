/*
 * Building types; property records store them by constant name.
 */
package com.fenrovex.db.domain;

public enum PropertyTypeDbEnum {
  HOUSE,
  APT,
  DUPLEX
}
