/*
 * Orika converter that parses ISO text such as 2016-01-18T10:00:00Z into a Joda DateTime in the
 * default zone.
 */
package com.fenrovex.utils;

import ma.glasnost.orika.CustomConverter;
import ma.glasnost.orika.metadata.Type;

import org.joda.time.DateTime;

public class StringToDateTimeConverter extends CustomConverter<String, DateTime> {

	@Override
	public DateTime convert(String source, Type<? extends DateTime> destinationType) {
		return new DateTime(source);
	}
}
