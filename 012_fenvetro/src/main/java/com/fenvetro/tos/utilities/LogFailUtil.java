/*
 * Both methods print a failure message to standard output, log it as an error through the class
 * logger, then throw an AssertionError, so neither returns normally.
 */
package com.fenvetro.tos.utilities;

import com.fenvetro.logging.Logging;

public class LogFailUtil {
	private static final Logging log = Logging.getLogging(LogFailUtil.class);
	
    public static AssertionError logFail(String message, Throwable thr) {
        System.out.println("ERROR AutoTestUtil.logFail " + message + thr);
        thr.printStackTrace();
        // A null message becomes the throwable's own text; otherwise the throwable is appended
        // after a colon.
        message = message == null ? thr.toString() : message + ": " + thr;
        log.error(message, thr);
        throw new AssertionError(message, thr);
    }

    public static AssertionError logFail(String message) {
        System.out.println("ERROR AutoTestUtil.logFail " + message);
        log.error(message);
        throw new AssertionError(message);
    }
}
