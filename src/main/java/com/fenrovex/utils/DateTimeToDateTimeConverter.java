/*
 * Orika converter that rebuilds a Joda DateTime as a new object for the same instant and maps null
 * to null.
 */
package com.fenrovex.utils;

import ma.glasnost.orika.CustomConverter;
import ma.glasnost.orika.metadata.Type;

import org.joda.time.DateTime;

public class DateTimeToDateTimeConverter extends CustomConverter<DateTime,DateTime>{
	@Override
	public DateTime convert(DateTime source, Type<? extends DateTime> destinationType) {
		if(source == null){
			return null;
		}
		
		return new DateTime(source);
	}
}
