// Stand-in for the chart engine (com.fenvetro.toschart): fixed data of a chart preview.
package com.fenvetro.toschart.preview;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.model.SymbolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreviewDataProvider extends com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider {
    /**
     * The times of the bars, oldest first; a subclass fills them in.
     */
    protected final List<Long> timeSeq = new ArrayList<>();

    private final Map<DoubleKey, double[]> values;

    /**
     * @param values the open, high, low, close and volume of each bar, by the keys of
     *               {@link SymbolUtil}
     */
    public PreviewDataProvider(Map<DoubleKey, double[]> values, BufferTrigger trigger) {
        super(trigger);
        this.values = values;
    }

    /**
     * Hands the bars made of the values to the chart data the first time it is asked for.
     */
    @Override
    public ChartData getChartData() {
        SimpleChartData chartData = (SimpleChartData) super.getChartData();
        if (chartData.getBars().isEmpty() && !timeSeq.isEmpty()) {
            List<ChartBar> bars = new ArrayList<>();
            for (int i = 0; i < timeSeq.size(); i++) {
                bars.add(new ChartBar(timeSeq.get(i), value(SymbolUtil.OPEN, i), value(SymbolUtil.HIGH, i),
                    value(SymbolUtil.LOW, i), value(SymbolUtil.CLOSE, i), value(SymbolUtil.VOLUME, i)));
            }
            chartData.setBars(bars);
        }
        return chartData;
    }

    private double value(DoubleKey key, int index) {
        double[] series = values.get(key);
        return series == null || index >= series.length ? Double.NaN : series[index];
    }
}
