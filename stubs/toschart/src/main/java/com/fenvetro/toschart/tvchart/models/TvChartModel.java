// Stand-in for the chart engine (com.fenvetro.toschart): what the simple chart shows: the
// subscription, the symbol's description and how the bars are drawn.
package com.fenvetro.toschart.tvchart.models;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners are told of each change. The stored state is the aggregation period, the time range
 * and the drawing, e.g. "D;1 Y;candles"; the symbol is not part of it.
 */
public class TvChartModel implements Storable {
    private static final String ID = "TvChartModel";
    private static final String LINE = "line";
    private static final String CANDLES = "candles";

    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private volatile RegularSubscriptionKey subscriptionKey;
    private volatile TvChartAppearanceSettings appearanceSettings;
    private volatile String description = "";

    public TvChartModel(RegularSubscriptionKey subscriptionKey, TvChartAppearanceSettings appearanceSettings) {
        this.subscriptionKey = subscriptionKey;
        this.appearanceSettings = appearanceSettings;
    }

    public RegularSubscriptionKey getSubscriptionKey() {
        return subscriptionKey;
    }

    public void setSubscriptionKey(RegularSubscriptionKey subscriptionKey) {
        this.subscriptionKey = subscriptionKey;
        fireChanged();
    }

    public TvChartAppearanceSettings getAppearanceSettings() {
        return appearanceSettings;
    }

    public void setAppearanceSettings(TvChartAppearanceSettings appearanceSettings) {
        this.appearanceSettings = appearanceSettings;
        fireChanged();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        fireChanged();
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public String getId() {
        return ID;
    }

    public String getState() {
        RegularSubscriptionKey key = subscriptionKey;
        return key.getPeriod().getShortName() + ";" + key.getRange().getShortName() + ";"
            + (appearanceSettings.isLineChart() ? LINE : CANDLES);
    }

    /**
     * A part that cannot be read keeps its value.
     */
    public void applyState(String state) {
        String[] parts = state.split(";");
        RegularSubscriptionKey key = subscriptionKey;
        ChartAggregationPeriod period = parts.length > 0 ? ChartAggregationPeriod.getPeriodByShortName(parts[0]) : null;
        ChartRange range = parts.length > 1 ? ChartRange.getChartRangeByShortName(parts[1]) : null;
        subscriptionKey = new RegularSubscriptionKey(key.getSymbol(), period != null ? period : key.getPeriod(),
            range != null ? range : key.getRange());
        if (parts.length > 2) {
            appearanceSettings = new TvChartAppearanceSettingsBuilder().withLineChart(LINE.equals(parts[2])).build();
        }
        fireChanged();
    }

    private void fireChanged() {
        listeners.forEach(Runnable::run);
    }
}
