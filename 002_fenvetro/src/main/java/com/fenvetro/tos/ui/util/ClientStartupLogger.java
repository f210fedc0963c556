package com.fenvetro.tos.ui.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.threads.Threads;

/**
 * <p>
 * Utility class to log client startup times.</p>
 */
public class ClientStartupLogger {

    private static final Logging log = Logging.getLogging(ClientStartupLogger.class);

    /**
     * Zero means app start was never recorded; data-load timing is then skipped.
     */
    private static long appStartTime;

    private static long uiStartTime;
    private static long uiStopTime;

    private static volatile long dataLoadStartTime;
    private static volatile long dataLoadStopTime;

    private static final int UI_THRESHOLD = 100;
    private static final int DATA_LOAD_THRESHOLD = 1000;

    /**
     * Time of the latest response seen while data is still loading.
     */
    private static long last;

    private ClientStartupLogger() {

	}

    // Should be invoked at the start of application.
    public static void startAppLogging() {
        appStartTime = System.currentTimeMillis();
    }

    public static void startUILogging() {
        uiStartTime = System.currentTimeMillis();
    }

    public static void stopUILogging() {
        // Re-queue a check on the EDT until queued tasks are handled quickly several times in a row.
        long current = System.currentTimeMillis();
        Threads.invokeLater(() -> stopUILogging(current, 0));
    }

    private static void stopUILogging(long endTime, int counter) {
        long current = System.currentTimeMillis();
        // Stops only after two consecutive queue turns each took under 100 ms. With gaps of 20 and
        // 30 ms, the third run records the stop; any slow turn resets the count to 0.
        if (counter < 2) {
            int newCounter = (current - endTime < UI_THRESHOLD) ? counter + 1 : 0;
            Threads.invokeLater(() -> stopUILogging(current, newCounter));
        } else
            uiStopTime = current;
    }

    public static void startDataLoadLogging() {
        // Log whenever we have a data request after start time
        if (appStartTime != 0 && dataLoadStartTime == 0) {
            // Checked again under the lock so that only one thread sets the start time.
            synchronized (ClientStartupLogger.class) {
                if (dataLoadStartTime == 0) {
                    dataLoadStartTime = System.currentTimeMillis();
                }
            }
        }
    }

    public static void stopDataLoadLogging() {
        // Log when start time exists and data loading is not yet stopped
        if (appStartTime == 0 || dataLoadStopTime != 0)
            return;

        long current = System.currentTimeMillis();

        // If this is the first invocation or UI loading is not finished yet
        if (last == 0 || uiStopTime == 0) {
            last = current;
            return;
        }

        // Input latency fulfilled
        if (current - last > DATA_LOAD_THRESHOLD) {
            synchronized (ClientStartupLogger.class) {
                if (dataLoadStopTime == 0) {
                    dataLoadStopTime = last;
                    logStartupTime();
                }
            }
        }
        else {
            last = current;
        }
    }


    private static void logStartupTime() {
        // Durations are in seconds; "now" is epoch seconds.
        String message = "UI_STARTUP,now,%d,loading,%f,UI,%f,Data Loading,%f";
        log.debug(String.format(message,
                System.currentTimeMillis() / 1000,
                (dataLoadStopTime - appStartTime) / 1000.0,
                (uiStopTime - uiStartTime) / 1000.0,
                (dataLoadStopTime - dataLoadStartTime) / 1000.0));
    }

}
