// Stand-in for the chart engine (com.fenvetro.toschart): keeps a fixed number of empty bars to the
// right of the last one.
package com.fenvetro.toschart.base;

public class FixedRightExpansionLoopbacks {
    private final int barCount;

    public FixedRightExpansionLoopbacks(int barCount) {
        this.barCount = barCount;
    }

    public int getBarCount() {
        return barCount;
    }
}
