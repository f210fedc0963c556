// Stand-in for the chart engine (com.fenvetro.toschart): the bubbles settings of a chart.
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.core.ChartContext;

public class BubblesSettings {
    private final ChartContext context;

    public BubblesSettings(ChartContext context) {
        this.context = context;
    }

    /**
     * The chart the settings are read from.
     */
    public ChartContext getContext() {
        return context;
    }

    /**
     * Whether the chart shows bubbles.
     */
    public boolean isShowBubbles() {
        ChartEventManager commands = context.getCommands();
        return commands == null || !commands.isBubblesHidden();
    }
}
