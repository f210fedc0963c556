/*
 * Gives the message clean-up window, which runs from the start of the current server day to 24
 * hours later, in milliseconds.
 */
package com.fenvetro.tos.thinkstuff;

import com.fenvetro.tos.util.TimeDef;

public class ThinkStuffUtil {
	/**
	 * Clean up period for messages.
	 * 1 day
	 */
	public static final int MESSAGE_CLEAN_UP_PERIOD = 24 * 60 * 60 * 1000;

	private ThinkStuffUtil() {}

	public static long getPeriodStart() {
		return TimeDef.SERVER.today().day_start;
	}

	public static long getPeriodEnd() {
		return getPeriodStart() + MESSAGE_CLEAN_UP_PERIOD;
	}
}
