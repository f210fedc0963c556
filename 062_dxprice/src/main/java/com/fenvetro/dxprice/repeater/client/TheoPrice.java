package com.fenvetro.dxprice.repeater.client;

/**
 * The theoretical price of an option and the figures it was computed with: its delta and gamma
 * against the underlying, the underlying price it was computed at, the time it was computed and
 * the dividend and interest rates of the theo price record.
 */
public interface TheoPrice {
    double getPrice();

    double getDelta();

    double getGamma();

    double getUndPrice();

    /**
     * @return time the price was computed at, in milliseconds since the epoch.
     */
    long getTime();

    double getDividend();

    double getInterest();
}
