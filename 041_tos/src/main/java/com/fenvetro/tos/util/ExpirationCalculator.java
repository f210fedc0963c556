package com.fenvetro.tos.util;

import com.fenvetro.util.Timing;

public class ExpirationCalculator {

	private ExpirationCalculator() {}

	/**
	 * Return expiration time: the start of the day after the Friday of the given week of the month (CST)
	 * @param year full year number
	 * @param month month - 0..11
	 * @param week week of the month - 1..5
	 * @return expiration time in milliseconds
	 */
	static public long getCurrentExpiration(int year, int month, int week) {
		// Rough start only, using 365-day years and 30-day months. The week loops below correct it
		// to the right week and month.
		Timing.Day cstday = Timing.CST.getById((year - 1970) * 365 + month * 30 + week * 7);
		// Go to the Friday of that week
		cstday = Timing.CST.getById(cstday.day_id - cstday.dayOfWeekNumber() + 5);
		// Step back by weeks while past the target week
		while (cstday.yearNumber() > year || cstday.monthNumber() > month + 1 ||
				(cstday.dayNumber() - 1) / 7 + 1 > week) cstday = Timing.CST.getById(cstday.day_id - 7);
		// Step forward by weeks until the target week is reached
		while (cstday.yearNumber() < year || cstday.monthNumber() < month + 1 ||
				(cstday.dayNumber() - 1) / 7 + 1 < week) cstday = Timing.CST.getById(cstday.day_id + 7);
		// Adds 86,400,000 ms, one day, so the result is the start of the day after that Friday.
		return cstday.day_start + 86400000;
	}

	/**
	 * Calculates a next expiration for a specific time
	 * 
	 * @param time
	 *            - a specific time
	 * @return next expiration, not earlier than {@code time}
	 */
	public static long nextExpiration(long time) {
		Timing.Day day = Timing.CST.getByTime(time);
		long nextExpiration = 0;
		do {
			// Always week 3. monthNumber is 1-based, and getCurrentExpiration expects 0..11.
			nextExpiration = getCurrentExpiration(day.yearNumber(), day.monthNumber() - 1, 3);
			
			// month_end + 1 moves into the next month.
			day = Timing.CST.getByTime(day.month_end + 1);
			
		} while(nextExpiration < time);
		return nextExpiration;
	}

	/**
	 * Calculates a prev expiration for a specific time
	 * 
	 * @param time
	 *            - a specific time
	 * @return prev expiration, earlier than {@code time}
	 */
	public static long prevExpiration(long time) {
		Timing.Day day = Timing.CST.getByTime(time);
		for(;;) {
			long e = getCurrentExpiration(day.yearNumber(), day.monthNumber() - 1, 3);
			if (e < time)
				return e;
			// month_start - 1 moves into the previous month.
			day = Timing.CST.getByTime(day.month_start - 1);
		}
	}
}
