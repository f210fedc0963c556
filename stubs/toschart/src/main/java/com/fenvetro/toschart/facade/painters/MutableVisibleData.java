// Stand-in for the chart engine (com.fenvetro.toschart): the part of a chart's data that is visible.
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.core.data.ChartData;

public class MutableVisibleData {
    private final ChartData chartData;
    private int fromIndex;
    private int count = -1;

    public MutableVisibleData(ChartData chartData) {
        this.chartData = chartData;
    }

    /**
     * How many bars there are, visible or not.
     */
    public int getAllItemsCount() {
        return chartData.getBars().size();
    }

    /**
     * Shows the given number of bars from the given one.
     */
    public void setVisibleInterval(int fromIndex, int count) {
        this.fromIndex = fromIndex;
        this.count = count;
    }

    public int getFromIndex() {
        return count < 0 ? 0 : Math.min(fromIndex, getAllItemsCount());
    }

    /**
     * The number of visible bars; all of them until an interval is set.
     */
    public int getVisibleCount() {
        int all = getAllItemsCount();
        return count < 0 ? all : Math.max(0, Math.min(count, all - getFromIndex()));
    }
}
