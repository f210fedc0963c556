/*
 * Holds shared ZoneId constants: the server zone taken from TimeDef.SERVER, plus fixed IANA zones
 * for three cities.
 */
package com.fenvetro.tos.util;

import java.time.ZoneId;

public class TimeZones {
	public static final ZoneId SERVER = TimeDef.SERVER.getZoneId();
	public static final ZoneId CHICAGO = ZoneId.of("America/Chicago");
	public static final ZoneId HONG_KONG = ZoneId.of("Asia/Hong_Kong");
	public static final ZoneId SINGAPORE = ZoneId.of("Asia/Singapore");

	private TimeZones() {
		// only static use
	}
}
