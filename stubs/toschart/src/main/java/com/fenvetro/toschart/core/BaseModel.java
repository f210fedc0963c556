// Stand-in for the chart engine (com.fenvetro.toschart): the time axis of a chart, by the bars it
// holds.
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.core.data.ChartData;

import java.util.List;

public class BaseModel {
    private final ChartData chartData;

    public BaseModel(ChartData chartData) {
        this.chartData = chartData;
    }

    /**
     * The index of the last bar that starts at or before the time, 0 when none does.
     */
    public int calculateXindex(long time) {
        List<ChartBar> bars = chartData.getBars();
        int index = 0;
        for (int i = 0; i < bars.size() && bars.get(i).getTime() <= time; i++) {
            index = i;
        }
        return index;
    }

    /**
     * The start time of the bar at the index, 0 when there is no such bar.
     */
    public long getTime(int index) {
        List<ChartBar> bars = chartData.getBars();
        return index >= 0 && index < bars.size() ? bars.get(index).getTime() : 0;
    }
}
