// Stand-in for the chart engine (com.fenvetro.toschart): the pair of drop-downs a time frame is
// picked with: the time range and the aggregation period.
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;

/**
 * Both drop-downs come from the look's component factory. The listeners are told of each pick the
 * user makes, not of {@link #setTimeFrame}.
 *
 * @param <P> the kind of aggregation period
 */
public class TimeFrameSettingsControl<P> {
    private final JComboBox<ChartRange> rangeCombo;
    private final JComboBox<P> aggregationPeriodCombo;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private boolean settingTimeFrame;

    private TimeFrameSettingsControl(JComboBox<ChartRange> rangeCombo, JComboBox<P> aggregationPeriodCombo) {
        this.rangeCombo = rangeCombo;
        this.aggregationPeriodCombo = aggregationPeriodCombo;
        rangeCombo.addActionListener(e -> fireChanged());
        aggregationPeriodCombo.addActionListener(e -> fireChanged());
    }

    /**
     * @param rangeEnabled        whether the time range can be picked
     * @param customPeriodAllowed whether periods other than the given ones may be typed in; the
     *                            stand-in offers only the given ones
     */
    @SuppressWarnings("unchecked")
    public static <P> TimeFrameSettingsControl<P> createTimeControl(List<ChartRange> ranges, ChartLookAndFeel lafOwner,
            boolean rangeEnabled, List<P> periods, boolean customPeriodAllowed) {
        JComboBox<ChartRange> rangeCombo =
            lafOwner.getComponentFactory().createFlatComboBox(ranges.toArray(new ChartRange[0]));
        rangeCombo.setEnabled(rangeEnabled);
        JComboBox<P> periodCombo = lafOwner.getComponentFactory().createFlatComboBox((P[]) periods.toArray());
        return new TimeFrameSettingsControl<>(rangeCombo, periodCombo);
    }

    public void setTimeFrame(ChartRange range, P period) {
        settingTimeFrame = true;
        try {
            rangeCombo.setSelectedItem(range);
            aggregationPeriodCombo.setSelectedItem(period);
        } finally {
            settingTimeFrame = false;
        }
    }

    @SuppressWarnings("unchecked")
    public Pair<ChartRange, P> getTimeFrame() {
        return Pair.of((ChartRange) rangeCombo.getSelectedItem(), (P) aggregationPeriodCombo.getSelectedItem());
    }

    public void addSettingsChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    public JComboBox<ChartRange> getRangeCombo() {
        return rangeCombo;
    }

    public JComboBox<P> getAggregationPeriodCombo() {
        return aggregationPeriodCombo;
    }

    private void fireChanged() {
        if (!settingTimeFrame) {
            listeners.forEach(Runnable::run);
        }
    }
}
