package com.fenvetro.tos.orders.strategy.roller;

/**
 * Hands out combined quote and delta sources keyed by account id.
 */
public interface RollingActivator {
    /**
     * Provides quotes for the account
     */
    AccountQuotes quotesForAccount(int accountId);
}
