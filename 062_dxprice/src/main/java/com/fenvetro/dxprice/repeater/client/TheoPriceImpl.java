/*
 * Immutable holder of one theo price record: the constructor stores every figure as given and the
 * getters return them unchanged, with time in milliseconds since the epoch.
 */
package com.fenvetro.dxprice.repeater.client;

/**
 * {@link TheoPrice} holding the values it is made with.
 */
public class TheoPriceImpl implements TheoPrice {
    /**
     * Price, delta and gamma are the figures TheoPriceProvider extrapolates from when the
     * underlying moves away from undPrice.
     */
    private final double price;
    private final double delta;
    private final double gamma;
    private final double undPrice;
    private final long time;
    /** The option the price is for. */
    private final String symbol;
    private final double interest;
    private final double dividend;

    /**
     * The constructor takes interest before dividend, the reverse of the interface's getter order,
     * so arguments passed in getter order would swap the two rates.
     */
    public TheoPriceImpl(double price, double delta, double gamma, double undPrice, long time, String symbol,
        double interest, double dividend)
    {
        this.price = price;
        this.delta = delta;
        this.gamma = gamma;
        this.undPrice = undPrice;
        this.time = time;
        this.symbol = symbol;
        this.interest = interest;
        this.dividend = dividend;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public double getDelta() {
        return delta;
    }

    @Override
    public double getGamma() {
        return gamma;
    }

    @Override
    public double getUndPrice() {
        return undPrice;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public double getDividend() {
        return dividend;
    }

    @Override
    public double getInterest() {
        return interest;
    }
}
