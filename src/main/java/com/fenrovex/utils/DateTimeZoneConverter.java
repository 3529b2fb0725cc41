/*
 * Orika converter that maps a cached Joda time zone by passing it to CachedDateTimeZone.forZone,
 * which returns a cached wrapper for that zone.
 */
package com.fenrovex.utils;

import ma.glasnost.orika.CustomConverter;
import ma.glasnost.orika.metadata.Type;

import org.joda.time.tz.CachedDateTimeZone;

public class DateTimeZoneConverter extends CustomConverter <CachedDateTimeZone, CachedDateTimeZone>{

	@Override
	public CachedDateTimeZone convert(CachedDateTimeZone dateTimeZone, Type<? extends CachedDateTimeZone> destinationType) {
		return CachedDateTimeZone.forZone(dateTimeZone);
	}
	
}
