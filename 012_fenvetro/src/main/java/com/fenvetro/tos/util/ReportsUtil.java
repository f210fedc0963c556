/*
 * Logs report-generation failures as errors under a fixed title, wrapping the message, plus any
 * cause, in a new Exception.
 */
package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;

public class ReportsUtil {

	private static final String EXC_SG_REPORT_PREFIX = "Exception in generating Sunguard ";
	private static final String EXC_SG_REPORT_OATS = "OATS ";
	private static final String EXC_SG_REPORT_CATS = "CATS ";
	private static final String EXC_SG_REPORT_SUFFIX = "Report";

	public static void logSunguardExceptionData(Logging log, String message, Exception exception, boolean isLegacy) {
		StringBuilder builder = new StringBuilder();
		// When isLegacy is true the title is the prefix, then OATS, then the suffix; otherwise
		// CATS takes the place of OATS.
		builder.append(EXC_SG_REPORT_PREFIX)
		.append(isLegacy ? EXC_SG_REPORT_OATS : EXC_SG_REPORT_CATS)
		.append(EXC_SG_REPORT_SUFFIX);
		logSunguardExceptionData(log, builder.toString(), message, exception);
	}

	public static void logSunguardExceptionData(Logging log, String message, Exception exception) {
		StringBuilder builder = new StringBuilder();
		builder.append(EXC_SG_REPORT_PREFIX).append(EXC_SG_REPORT_SUFFIX);
		logSunguardExceptionData(log, builder.toString(), message, exception);
	}
	
	public static void logSunguardExceptionData(Logging log, String title, String message, Exception exception) {
		if (exception != null) {
			// The caller's message becomes the new exception's message, and the original exception
			// becomes its cause.
			log.error(title, new Exception(message, exception));
		} else {
			log.error(title, new Exception(message));
		}
	}
}
