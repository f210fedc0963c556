package com.fenvetro.util;

import com.fenvetro.logging.Logging;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and the like where a failure to close can only be logged.
 */
public class CloseableUtil {
    private static final Logging log = Logging.getLogging(CloseableUtil.class);

    private CloseableUtil() {
    }

    /**
     * Closes c, logging a failure.
     *
     * @return true when c was closed, false when it is null or failed to close
     */
    public static boolean close(Closeable c) {
        if (c == null)
            return false;
        try {
            c.close();
            return true;
        } catch (IOException e) {
            log.warn("Failed to close " + c, e);
            return false;
        }
    }
}
