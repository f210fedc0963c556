// Stand-in for the chart engine (com.fenvetro.toschart): the marking lines settings of a chart.
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.core.ChartContext;

public class MarkingLinesSettings {
    private final ChartContext context;

    public MarkingLinesSettings(ChartContext context) {
        this.context = context;
    }

    /**
     * The chart the settings are read from.
     */
    public ChartContext getContext() {
        return context;
    }

    /**
     * Whether the chart marks the third Friday of each month, the day the monthly options expire.
     */
    public boolean isShowThirdFriday() {
        ChartEventManager commands = getContext().getCommands();
        return commands == null || !commands.isExpFridayHidden();
    }
}
