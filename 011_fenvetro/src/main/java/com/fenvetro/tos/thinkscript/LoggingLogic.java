/*
 * Holds the trace state for one script. Bars below loggingRange are enabled, a shared indent
 * prefix grows one space per nested calculation, and every line is prefixed with a hex tag taken
 * from the script's hash code.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;

public class LoggingLogic {
	private static final Logging log = Logging.getLogging(LoggingLogic.class);
	private static final String step = " ";
	private final StringBuffer prefix = new StringBuffer();
	/**
	 * Integer.MIN_VALUE turns logging off, because no bar index is less than it.
	 */
	private int loggingRange = Integer.MIN_VALUE;
	public static final int DEFAULT_LOGGING_RANGE = Integer.MIN_VALUE;
	private final String sourceCode;

	public LoggingLogic(ThinkScriptBase script) {
		// The hex hash code tells apart the log lines of different script instances.
		sourceCode = Integer.toHexString(script.hashCode());
	}

	public boolean isEnabled(int cur_b) {
		return cur_b < loggingRange;
	}

	public void setLoggingRange(int loggingRange) {
		this.loggingRange = loggingRange;
	}

	public void increaseDepth() {
		prefix.append(step);
	}

	/**
	 * Drops one indent step. It must follow a matching increaseDepth, or the length would go
	 * negative and setLength would throw.
	 */
	public void decreaseDepth() {
		prefix.setLength(prefix.length() - step.length());
	}

	public void debug(LoggingDataSource loggingDataSource, String msg, int current_bar, int bar, double result) {
		debug(sourceCode + msg + " cur_bar=" + current_bar + "/bar=" + bar + " e=(" + loggingDataSource + "): v=" + result);
	}

	public void debug(String message) {
		log.debug(prefix+ message);
	}

}
