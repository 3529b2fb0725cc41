/*
 * Static helpers that build Joda DateTimes: the current time in UTC or in the EST zone, and
 * strings parsed in UTC.
 */
package com.fenrovex.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeUtil {
	
	public static DateTime nowUtc() {
		return new DateTime(DateTimeZone.UTC);
	}
	
	public static DateTime nowEST() {
		return new DateTime(DateTimeZone.forID("EST"));
	}
	
	public static DateTime strDate(String dateTime) {
		return new DateTime(dateTime, DateTimeZone.UTC);
	}
}
