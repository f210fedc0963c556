// Stand-in for the chart engine (com.fenvetro.toschart): one drawing on a chart.
package com.fenvetro.toschart.drawings.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A drawing, known by its guid; drawings with the same guid are equal. It has a kind and the
 * points it is drawn through, each a time and a price.
 */
public class DrawingModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String guid;
    private final DrawingType type;
    private final long[] times;
    private final double[] prices;

    public DrawingModel(String guid) {
        this(guid, null, new long[0], new double[0]);
    }

    /**
     * @param times  the times of the points, in the order of the prices
     * @param prices the prices of the points
     */
    public DrawingModel(String guid, DrawingType type, long[] times, double[] prices) {
        if (times.length != prices.length) {
            throw new IllegalArgumentException("A time for each price");
        }
        this.guid = guid;
        this.type = type;
        this.times = times.clone();
        this.prices = prices.clone();
    }

    public String getGuid() {
        return guid;
    }

    /**
     * The kind of the drawing, null for one that has none.
     */
    public DrawingType getType() {
        return type;
    }

    public int getPointCount() {
        return times.length;
    }

    public long getTime(int point) {
        return times[point];
    }

    public double getPrice(int point) {
        return prices[point];
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass() && guid.equals(((DrawingModel) o).guid);
    }

    @Override
    public int hashCode() {
        return guid.hashCode();
    }

    @Override
    public String toString() {
        return "DrawingModel{guid='" + guid + "', type=" + type + ", times=" + Arrays.toString(times) + ", prices=" +
            Arrays.toString(prices) + '}';
    }
}
