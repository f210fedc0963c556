// Stand-in for the chart engine (com.fenvetro.toschart): the data of the marking lines.
package com.fenvetro.toschart.markinglines.provider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public class MarkingDataProvider<M> implements AdditionalDataProvider<M> {
    private final ChartContext context;
    private final BufferTrigger trigger;

    /**
     * @param trigger asked to take in the marks when they change
     */
    public MarkingDataProvider(ChartContext context, BufferTrigger trigger) {
        this.context = context;
        this.trigger = trigger;
    }

    /**
     * The indexes of the bars that start a new day in the chart's time zone.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, M subgraphModel) {
        OldApiDataProvider dataProvider = context.getDataProvider();
        List<Integer> dayStarts = new ArrayList<>();
        if (dataProvider != null) {
            List<ChartBar> bars = dataProvider.getChartData().getBars();
            ZoneId zone = context.getTimeZone().toZoneId();
            LocalDate previous = null;
            for (int i = 0; i < bars.size(); i++) {
                LocalDate day = Instant.ofEpochMilli(bars.get(i).getTime()).atZone(zone).toLocalDate();
                if (previous != null && !day.equals(previous)) {
                    dayStarts.add(i);
                }
                previous = day;
            }
        }
        trigger.trigger();
        return new CloseableValue<>(dayStarts);
    }
}
