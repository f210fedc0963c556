// Stand-in for the chart engine (com.fenvetro.toschart): the style settings of a chart.
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.model.persistence.PersistenceFacade;

import java.io.Serializable;

public class StyleSettings implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private CommonStyleSettings commonStyleSettings = new CommonStyleSettings();
    private ChartAggregationSettings chartAggregationSettings = new ChartAggregationSettings();
    private ForexStyleSettings forexStyleSettings = new ForexStyleSettings();
    private SetsIdentifiers setsIdentifiers = new SetsIdentifiers();

    public CommonStyleSettings getCommonStyleSettings() {
        return commonStyleSettings;
    }

    public ChartAggregationSettings getChartAggregationSettings() {
        return chartAggregationSettings;
    }

    public ForexStyleSettings getForexStyleSettings() {
        return forexStyleSettings;
    }

    public SetsIdentifiers getSetsIdentifiers() {
        return setsIdentifiers;
    }

    public void setSetsIdentifiers(SetsIdentifiers setsIdentifiers) {
        this.setsIdentifiers = setsIdentifiers;
    }

    /**
     * A deep copy, so changing the copy leaves these settings as they are.
     */
    @Override
    public Object clone() {
        return PersistenceFacade.decodeFromString(PersistenceFacade.encodeToString(this));
    }
}
