// Stand-in for the chart engine (com.fenvetro.toschart): the price ranges of range bars.
package com.fenvetro.toschart.central.rangebars;

public enum PriceRange {
    TICKS_5(5),
    TICKS_10(10),
    TICKS_20(20),
    TICKS_25(25),
    TICKS_50(50),
    TICKS_75(75),
    TICKS_100(100),
    TICKS_200(200),
    TICKS_300(300),
    TICKS_500(500),
    TICKS_1000(1000),
    /**
     * A range of the average true range of the bars, which has no fixed number of ticks.
     */
    AVERAGE_TRUE_RANGE(0);

    private final int ticks;

    PriceRange(int ticks) {
        this.ticks = ticks;
    }

    /**
     * The height of a bar in ticks, 0 for the average true range.
     */
    public int getTicks() {
        return ticks;
    }
}
