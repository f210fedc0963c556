// Stand-in for the chart engine (com.fenvetro.toschart): the highlighting settings of a chart.
package com.fenvetro.toschart.highlighting.model;

import com.fenvetro.toschart.core.ChartContext;

public class HighLightningSettings {
    private final ChartContext context;
    private volatile boolean highlightExtendedSession = true;

    public HighLightningSettings(ChartContext context) {
        this.context = context;
    }

    /**
     * The chart the settings are read from.
     */
    public ChartContext getContext() {
        return context;
    }

    /**
     * Whether the chart shades the hours outside the regular session.
     */
    public boolean isHighlightExtendedSession() {
        return highlightExtendedSession;
    }

    public void setHighlightExtendedSession(boolean highlightExtendedSession) {
        this.highlightExtendedSession = highlightExtendedSession;
    }
}
