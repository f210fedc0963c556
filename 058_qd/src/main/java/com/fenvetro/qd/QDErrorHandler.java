package com.fenvetro.qd;

import com.fenvetro.logging.Logging;

/**
 * Handles what a collector's listeners throw when they are told of records or of subscription.
 */
public interface QDErrorHandler {
    /**
     * Logs each error.
     */
    QDErrorHandler DEFAULT = new QDErrorHandler() {
        private final Logging log = Logging.getLogging(QDErrorHandler.class);

        @Override
        public void handleDataError(DataProvider provider, Throwable t) {
            log.error("Error while processing data from " + provider, t);
        }

        @Override
        public void handleSubscriptionError(SubscriptionProvider provider, Throwable t) {
            log.error("Error while processing subscription from " + provider, t);
        }
    };

    /**
     * Handles what the listener of the data provider threw.
     */
    void handleDataError(DataProvider provider, Throwable t);

    /**
     * Handles what the listener of the subscription provider threw.
     */
    void handleSubscriptionError(SubscriptionProvider provider, Throwable t);
}
