/*
 * Rolling settings: a timeframe in days, start and end millisecond offsets, and per-account
 * membership and activation script.
 */
package com.fenvetro.tos.orders.strategy.roller;

public interface RollingConfiguration {

    int getTimeframeDays();

    long getStartMillisOffset();

    long getEndMillisOffset();

    boolean containsAccount(int accountId);

    String getActivationScript(int accountId);

}
