// Stand-in for the chart engine (com.fenvetro.toschart): the zero level of a chart's studies.
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.core.ChartContext;

public class DefaultZeroLevelValueProvider {
    private final ChartContext context;
    private volatile double zeroLevel;

    public DefaultZeroLevelValueProvider(ChartContext context) {
        this.context = context;
    }

    /**
     * The chart the settings are read from.
     */
    public ChartContext getContext() {
        return context;
    }

    /**
     * The level the chart's studies are measured from.
     */
    public double getZeroLevel() {
        return zeroLevel;
    }

    public void setZeroLevel(double zeroLevel) {
        this.zeroLevel = zeroLevel;
    }
}
