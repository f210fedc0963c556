/*
 * Part of the trading server stand-in (stubs/server): ClientStatisticService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.statisticsreporter.ClientEventType;
import com.fenvetro.tos.statisticsreporter.TimeMonitoringType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the errors clients report (such as a failed login, which a client reports over a
 * connection of its own) and logs them, and the times they measure.
 */
public class ClientStatisticAnswers {
    private static final Logging log = Logging.getLogging(ClientStatisticAnswers.class);

    private final Map<ClientEventType, Integer> errors = new ConcurrentHashMap<>();

    public void reportError(ClientEventType cause) {
        log.info("Client error " + cause + " (" + errors.merge(cause, 1, Integer::sum) + " so far)");
    }

    public void reportError(ClientEventType cause, Throwable t) {
        log.info("Client error " + cause + " (" + errors.merge(cause, 1, Integer::sum) + " so far): " + t);
    }

    public void reportTime(TimeMonitoringType time, long duration) {
        log.info("Client time " + time + ": " + duration + " ms");
    }
}
