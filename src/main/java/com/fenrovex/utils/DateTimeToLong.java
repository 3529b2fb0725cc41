/*
 * Orika converter that turns a Joda DateTime into its milliseconds since the epoch.
 */
package com.fenrovex.utils;

import ma.glasnost.orika.CustomConverter;
import ma.glasnost.orika.metadata.Type;

import org.joda.time.DateTime;

public class DateTimeToLong extends CustomConverter<DateTime, Long> {
  @Override
  public Long convert(DateTime source, Type<? extends Long> destinationType) {
    return source.getMillis();
  }
}
