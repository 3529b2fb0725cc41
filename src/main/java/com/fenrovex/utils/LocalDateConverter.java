/*
 * Orika converter that parses text into a Joda LocalDate through its constructor, accepting ISO
 * dates such as 2016-01-18.
 */
package com.fenrovex.utils;

import ma.glasnost.orika.CustomConverter;
import ma.glasnost.orika.metadata.Type;

import org.joda.time.LocalDate;

public class LocalDateConverter extends CustomConverter<String, LocalDate> {

	@Override
	public LocalDate convert(String source,
			Type<? extends LocalDate> destinationType) {
		return new LocalDate(source);
	}

}
