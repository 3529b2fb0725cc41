package com.fenrovex.utils;

import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.PaymentTypeEnum;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DayToSettleUtil {
  private static final Logger LOG = LoggerFactory.getLogger(DayToSettleUtil.class);

  /**
   * Transactions are settled on weekdays that are not bank holidays.
   * 
   * @param day_ DateTime to check if we should settle or not.
   * @return true if we should settle.
   */
  public static boolean isTodayADayWeSettle(final DateTime day_) {
    if (!isAWeekDay(day_)) {
      LOG.info("Not settling transactions since it is a weekend day.");
      return false;
    }

    // BankHolidays.
    if (Holidays.isBankHoliday(day_)) {
      LOG.info("Not settling transactions since it is a bank holiday.");
      return false;
    }

    return true;
  }

  private static boolean isAWeekDay(final DateTime day_) {
    return (day_.getDayOfWeek() != DateTimeConstants.SATURDAY && day_.getDayOfWeek() != DateTimeConstants.SUNDAY);
  }


  /**
   * Steps back from now over numBusinessDaysToSettle weekdays, in the given zone, and returns
   * cutoffHour on the weekday reached. For example, Wednesday with 2 days gives Monday at the
   * cutoff hour. Zero days gives now's date, moved back to Friday if it falls on a weekend.
   * Holidays are not skipped here.
   */
  public static DateTime generateMinTimeToSettleIfBefore(DateTime now_, int cutoffHour, String timeZone, int numBusinessDaysToSettle) {
    int businessDaysObserved = 0;
    DateTime startDate = now_.withZone(DateTimeZone.forID(timeZone));
    // step back over the required number of weekdays
    while (businessDaysObserved < numBusinessDaysToSettle) {
      if (isAWeekDay(startDate)) {
        businessDaysObserved++;
      }
      // The day is decremented even after a counted weekday, so the result lands strictly before
      // the last day counted.
      startDate = startDate.minusDays(1);
    }
    // adjust back to the most recent weekday
    while (!isAWeekDay(startDate)) {
      startDate = startDate.minusDays(1);
    }
    startDate = startDate.withTimeAtStartOfDay();
    startDate = startDate.plusHours(cutoffHour);
    return startDate;
  }

  /**
   * Counts the business days between two dates, both taken in EST. A start past the cutoff hour counts from the next day.
   */
  public static Integer businessDaysBetween(DateTime startDate_, DateTime endDate_) {
    int numBusinessDays = 0;
    endDate_ = endDate_.withZone(DateTimeZone.forID("EST"));
    startDate_ = startDate_.withZone(DateTimeZone.forID("EST"));

    // If we are past the cutoff for this day we automatically go to the next day
    DateTime estCutoffCheck = startDate_.withZone(DateTimeZone.forID("EST"));
    // A start at or after the cutoff hour counts from the following day.
    if (estCutoffCheck.getHourOfDay() >= MoneyMovementLatencies.ALLIED_CUTOFF_HOUR) {
      startDate_ = startDate_.plusDays(1);
    }
    // Move the start forward to a weekday that is not a bank holiday
    while (!isAWeekDay(startDate_) || Holidays.isBankHoliday(startDate_)) {
      startDate_ = startDate_.plusDays(1);
    }

    startDate_ = startDate_.withTimeAtStartOfDay();

    // If ends on a weekend or bank holiday then subtract a day
    while (!isAWeekDay(endDate_) || Holidays.isBankHoliday(endDate_)) {
      endDate_ = endDate_.minusDays(1);
    }

    // Drop the time of day
    endDate_ = endDate_.withTimeAtStartOfDay();
    // Count the business days from start up to end
    while (startDate_.getMillis() < endDate_.getMillis()) {
      startDate_ = startDate_.plusDays(1);
      while (!isAWeekDay(startDate_) || Holidays.isBankHoliday(startDate_)) {
        startDate_ = startDate_.plusDays(1);
      }
      numBusinessDays++;
    }
    return ((Integer) numBusinessDays);
  }

  /**
   * Finds the first settling day in EST, adds instrument and payment-type lead days, adds a day if
   * the result is at or past 16:00 New York time, then extends the end date by one day for every
   * non-settling day in the range. The result is returned in the zone now was given in.
   */
  public static DateTime getSoonestDayCanSettle(DateTime now, @Nullable Instrument.Type instrumentType, PaymentTypeEnum paymentType) {
    DateTimeZone startingZone = now.getZone();

    DateTime startDate = now.withZone(DateTimeZone.forID("EST"));
    // Move forward to the first weekday that is not a bank holiday
    while (!isAWeekDay(startDate) || Holidays.isBankHoliday(startDate)) {
      startDate = startDate.plusDays(1);
    }

    DateTime newDate = startDate.withZone(DateTimeZone.forID("EST"));
    if (Instrument.Type.ACH.equals(instrumentType)) {
      // The ACH instrument and ACH payment-type offsets add together. For example, an ACH
      // instrument with an ACH payment gives 4 + 1 = 5 days.
      newDate = newDate.plusDays(4);
    } else if (Instrument.Type.CREDIT_CARD.equals(instrumentType) || Instrument.Type.DEBIT_CARD.equals(instrumentType)) {
      newDate = newDate.plusDays(0);
    }

    if (paymentType == PaymentTypeEnum.ACH_PAPER) {
      newDate = newDate.plusDays(3);
    } else if (paymentType == PaymentTypeEnum.ACH) {
      newDate = newDate.plusDays(1);
    }

    // 4pm edt is based on daylight savings so account for that
    DateTimeZone zone = DateTimeZone.forID("America/New_York");

    DateTime d = newDate.toDateTime(zone);
    int hourOfDay = d.getHourOfDay();
    if (hourOfDay >= 16) { // If it is past 4pm new york time at the end of all this, we add a day
      newDate = newDate.plusDays(1);
    }

    // Days added here are not themselves rechecked unless the loop reaches them, since the end
    // date grows while the loop walks forward.
    newDate = addWeekendsAndHolidaysToEndDate(startDate, newDate);
    return newDate.withZone(startingZone);
  }

  public static DateTime getSoonestDayCanSettleIfAccountAlreadyFunded(DateTime now, PaymentTypeEnum paymentType) {
    return getSoonestDayCanSettle(now, null, paymentType);
  }

  /**
   * Easy inclusive day checker. From inclusive to end.
   * 
   * @param start_ The start day to check inclusive if should settle.
   * @param end_ The end date to check inclusive if we should settle.
   * @return End date original but pushed back day if weekend or holiday where we wouldn't settle it.
   */
  private static DateTime addWeekendsAndHolidaysToEndDate(final DateTime start_, final DateTime end_) {
    DateTime startDate = start_;
    DateTime endDate = end_;

    // Both ends are inclusive. Each weekend or holiday seen pushes the end date out one day, which
    // also extends the walk.
    while (startDate.isBefore(endDate) || startDate.isEqual(endDate)) {

      if (!isTodayADayWeSettle(startDate)) {
        endDate = endDate.plusDays(1);
      }

      // Go through all the days checking to see if we should wait.
      startDate = startDate.plusDays(1);
    }


    return endDate;
  }
}
