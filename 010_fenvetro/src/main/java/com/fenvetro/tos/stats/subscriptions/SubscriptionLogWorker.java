/*
 * Runs one background thread that repeatedly drains the SubscriptionLogger queue, writes
 * everything drained as a single info line, then sleeps for the logger's current interval. The
 * rejected total is read from the same logger and reported only when it has changed.
 */
package com.fenvetro.tos.stats.subscriptions;

import com.fenvetro.logging.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Background worker used to retrieve events accumulated in {@link SubscriptionLogger} from it and log them to a logger.
 */
public class SubscriptionLogWorker extends Thread {
    private final static Logging log = Logging.getLogging("subscription.Worker");
    private final SubscriptionLogger logger;

    public SubscriptionLogWorker(SubscriptionLogger logger) {
        super("SubscriptionLogWorker");
        this.logger = logger;
    }

    @Override
    public void run() {
        // Last reported rejected total; a change in either direction, including a reset to 0 by
        // clearRejected, is logged once.
        int lastRejected = 0;
        while (true) {
            try {
                List<SubscriptionLogRecord> list = new ArrayList<>();
                logger.getMessagesTo(list);
                if (!list.isEmpty()) {
                    StringBuilder sb = createEntry(list);
                    log.info(sb.toString());
                    if (logger.getRejected() != lastRejected) {
                        lastRejected = logger.getRejected();
                        log.info(String.format("Total subscriptions wasn't logged: %d", lastRejected));
                    }
                }
                //noinspection BusyWait
                Thread.sleep(logger.getInterval());
            } catch (Exception e) {
                // Any exception from a pass is logged and the loop continues, so the thread does
                // not end on its own.
                log.warn("Fail to write subscription log!", e);
            }
        }
    }

    /**
     * Concatenates every record as " User-ID: 7, <contract> " followed by its items, e.g. +{Trade,
     * AAPL, 0}, with - marking a cancellation.
     */
    private static StringBuilder createEntry(List<SubscriptionLogRecord> list) {
        StringBuilder sb = new StringBuilder();
        for (SubscriptionLogRecord record : list) {
            sb.append(" User-ID: ").append(record.getUserId()).append(", ").append(record.getContract()).append(' ');
            for (SubscriptionItem item : record.getItems()) {
                sb.append(item.isCancellation() ? '-' : '+')
                    .append('{').append(item.getRecordName())
                    .append(", ").append(item.getSymbol())
                    .append(", ").append(item.getTime()).append('}');
            }
        }
        return sb;
    }
}
