/*
 * Checks whether a given instant is a bank holiday by comparing its calendar date in a fixed
 * banking time zone against a list of dates. The list is built once when the class loads and holds
 * only the dates written into getAllHolidays, late 2015 through 2016, so any other year gives
 * false.
 */
package com.fenrovex.utils;

import com.google.common.collect.Lists;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Static utility function to tell if a given day is a bank holiday
 * 
 *
 */
public class Holidays {

	private final static DateTimeZone BANKING_TZ = DateTimeZone
			.forID("EST");

	/**
	 * Static fields initialize in text order, so this must stay below BANKING_TZ; above it, the
	 * holiday dates would get a null zone, which Joda treats as the default zone.
	 */
	private static final List<DateTime> ALL_BANK_HOLIDAYS = getAllHolidays();

	public static boolean isBankHoliday(DateTime dateTime) {

		// convert the input date time into EST (no daylight savings)
		DateTime todayEst = dateTime.toDateTime(BANKING_TZ);

		// Linear scan of fourteen entries: for example 2016-07-04T03:00Z becomes 2016-07-03T22:00
		// in the banking zone, matches no entry and returns false.
		for (DateTime holiday : ALL_BANK_HOLIDAYS) {
			if (isAHoliday(holiday, todayEst)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isAHoliday(DateTime holidayDateTime,
			DateTime todayDateTime) {

		// Year, month and day are compared instead of instants, so any time of day on the holiday
		// matches.
		if (holidayDateTime.getYear() == todayDateTime.getYear()
				&& holidayDateTime.getMonthOfYear() == todayDateTime
						.getMonthOfYear()
				&& holidayDateTime.getDayOfMonth() == todayDateTime
						.getDayOfMonth()) {
			return true;
		}

		return false;
	}

	private static List<DateTime> getAllHolidays() {
		// 2015
		DateTime columbusDay2015 = new DateTime(2015, 10, 12, 0, 0,
				BANKING_TZ); 
		DateTime veteransDay2015 = new DateTime(2015, 11, 11, 0, 0,
				BANKING_TZ); 
		DateTime thanksgivingDay2015 = new DateTime(2015, 11, 26, 0, 0,
				BANKING_TZ); 
		DateTime christmasDay2015 = new DateTime(2015, 12, 25, 0, 0,
				BANKING_TZ); 

		// 2016
		DateTime newYearsDay2016 = new DateTime(2016, 1, 1, 0, 0, BANKING_TZ); 
		DateTime mlk2016 = new DateTime(2016, 1, 18, 0, 0, BANKING_TZ); 
		DateTime gwBDay2016 = new DateTime(2016, 2, 15, 0, 0, BANKING_TZ);
		DateTime memorialDay2016 = new DateTime(2016, 5, 30, 0, 0, BANKING_TZ);
		DateTime independenceDay2016 = new DateTime(2016, 7, 4, 0, 0,
				BANKING_TZ);
		DateTime laborDay2016 = new DateTime(2016, 9, 5, 0, 0, BANKING_TZ);
		DateTime columbusDay2016 = new DateTime(2016, 10, 10, 0, 0,
				BANKING_TZ);
		DateTime veteransDay2016 = new DateTime(2016, 11, 11, 0, 0,
				BANKING_TZ);
		DateTime thanksGiving2016 = new DateTime(2016, 11, 24, 0, 0,
				BANKING_TZ);
		DateTime christmas2016 = new DateTime(2016, 12, 26, 0, 0, BANKING_TZ);

		return Lists.newArrayList(columbusDay2015,

		veteransDay2015,

		thanksgivingDay2015,

		christmasDay2015,

		newYearsDay2016,

		mlk2016,

		gwBDay2016,

		memorialDay2016,

		independenceDay2016,

		laborDay2016,

		columbusDay2016,

		veteransDay2016,

		thanksGiving2016,

		christmas2016);
	}
}
