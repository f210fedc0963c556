// Stand-in for the chart engine (com.fenvetro.toschart): one bar of a chart.
package com.fenvetro.toschart.core.data;

public final class ChartBar {
    private final long time;
    private final double open;
    private final double high;
    private final double low;
    private final double close;
    private final double volume;

    public ChartBar(long time, double open, double high, double low, double close, double volume) {
        this.time = time;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
    }

    public long getTime() {
        return time;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    public double getVolume() {
        return volume;
    }
}
