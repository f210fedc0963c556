/*
 * Offers date arithmetic in an explicit time zone. Day boundaries and day counts come from a new
 * Timing built on each call, while adding days or weeks goes through a GregorianCalendar set to
 * that zone.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.reccurence.DayOfWeek;
import com.fenvetro.util.Timing;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TosTimeUtil {

	private TosTimeUtil() {
	}

	public static Date getStartOfTheDay(Date date, TimeZone timeZone) {
		return new Date(getStartOfTheDay(date.getTime(), timeZone));
	}

	public static long getStartOfTheDay(long millis, TimeZone timeZone) {
		Timing timing = new Timing(timeZone);
		return timing.getByTime(millis).day_start;
	}

	public static long getTimeFromStartOfTheDay(Date time, TimeZone timeZone) {
		long millis = time.getTime();
		long startMillis = getStartOfTheDay(millis, timeZone);
		return millis - startMillis;
	}

	public static Date addDays(Date time, TimeZone timeZone, DayOfWeek currentDay, DayOfWeek desiredDay) {
		// Moves forward by the difference of the day codes, so equal days give zero. A negative
		// difference wraps by adding the code of LAST_DAY_OF_WEEK.
		int amountOfDays = desiredDay.getCode() - currentDay.getCode();
		if (amountOfDays < 0)
			amountOfDays = DayOfWeek.LAST_DAY_OF_WEEK.getCode() + amountOfDays;

		return addDays(time, timeZone, amountOfDays);
	}

	public static Date addDays(Date time, TimeZone timeZone, int amount) {
		return add(time, timeZone, Calendar.DAY_OF_YEAR, amount);
	}

	public static Date addWeeks(Date time, TimeZone timeZone, int amount) {
		return add(time, timeZone, Calendar.WEEK_OF_YEAR, amount);
	}

	/**
	 * Calendar.add in the given zone keeps the local clock time across daylight-saving shifts, so
	 * an added day need not be exactly 24 hours.
	 */
	public static Date add(Date time, TimeZone timeZone, int field, int amout) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeZone(timeZone);
		calendar.setTime(time);
		calendar.add(field, amout);
		return calendar.getTime();
	}

	public static int daysBetween(Date from, Date to, TimeZone timeZone) {
		return daysBetween(from.getTime(), to.getTime(), timeZone);
	}

	public static int daysBetween(long from, long to, TimeZone timeZone) {
		Timing timing = new Timing(timeZone);
		// Counts day boundaries rather than elapsed 24-hour spans, and the result is negative when
		// to falls before from.
		return timing.getByTime(to).day_id - timing.getByTime(from).day_id;
	}

	public static Date dateCopy(Date date) {
		return date == null ? null : (Date)date.clone();
	}
}
