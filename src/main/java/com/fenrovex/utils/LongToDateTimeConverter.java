/*
 * Orika converter between epoch milliseconds and Joda DateTime; convertTo builds the DateTime in
 * the default zone and convertFrom returns its millis, so a round trip keeps the instant but not
 * the zone.
 */
package com.fenrovex.utils;

import ma.glasnost.orika.converter.BidirectionalConverter;
import ma.glasnost.orika.metadata.Type;

import org.joda.time.DateTime;

public class LongToDateTimeConverter extends BidirectionalConverter<Long, DateTime> {

	@Override
	public DateTime convertTo(Long source,
			Type<DateTime> destinationType) {
		return new DateTime(source);
	}

	@Override
	public Long convertFrom(DateTime source,
			Type<Long> destinationType) {
		return source.getMillis();
	}
}
