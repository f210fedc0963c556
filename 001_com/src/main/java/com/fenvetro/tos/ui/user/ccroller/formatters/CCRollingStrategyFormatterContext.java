/*
 * Supplies the expiration day of an option series a given number of steps ahead; a negative result
 * means none was found.
 */
package com.fenvetro.tos.ui.user.ccroller.formatters;

public interface CCRollingStrategyFormatterContext {
    long getOptionSeriesExpiration(int weeks, boolean weekly);
}
