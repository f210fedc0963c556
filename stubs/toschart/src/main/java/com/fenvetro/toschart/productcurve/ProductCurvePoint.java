// Stand-in for the chart engine (com.fenvetro.toschart): one point of a product curve: a contract
// of a future, its listed month and its price.
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.facade.productcurve.CurvePointState;

/**
 * The price may be NaN while it is not known; it and the state change as quotes arrive.
 */
public class ProductCurvePoint {
    private final long listedMonth;
    private final String symbol;
    private double price;
    private CurvePointState state;

    public ProductCurvePoint(long listedMonth, double price, String symbol) {
        this(listedMonth, price, symbol, CurvePointState.SAME);
    }

    public ProductCurvePoint(long listedMonth, double price, String symbol, CurvePointState state) {
        this.listedMonth = listedMonth;
        this.price = price;
        this.symbol = symbol;
        this.state = state;
    }

    /**
     * The contract's month, as the time of its first day in milliseconds.
     */
    public long getListedMonth() {
        return listedMonth;
    }

    /**
     * The contract's symbol.
     */
    public String getSymbol() {
        return symbol;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * How the price moved last.
     */
    public CurvePointState getState() {
        return state;
    }

    public void setState(CurvePointState state) {
        this.state = state;
    }
}
