package com.fenvetro.qd;

/**
 * The kind of a collector: how it hands records from distributors to agents.
 */
public enum QDContract {
    /**
     * Keeps the last record of each symbol and hands it to an agent when it subscribes.
     */
    TICKER,

    /**
     * Keeps nothing and hands every record to the agents subscribed at the time.
     */
    STREAM,

    /**
     * Keeps the records of each symbol by time and hands those from the subscribed time on.
     */
    HISTORY
}
