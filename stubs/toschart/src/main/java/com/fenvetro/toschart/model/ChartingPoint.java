// Stand-in for the chart engine (com.fenvetro.toschart): a point on a chart by time and price.
package com.fenvetro.toschart.model;

public class ChartingPoint {
    private final long time;
    private final double price;

    public ChartingPoint(long time, double price) {
        this.time = time;
        this.price = price;
    }

    public long getTime() {
        return time;
    }

    public double getPrice() {
        return price;
    }
}
