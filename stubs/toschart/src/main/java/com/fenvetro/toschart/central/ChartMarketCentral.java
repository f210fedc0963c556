// Stand-in for the chart engine (com.fenvetro.toschart): the market data a chart reads.
package com.fenvetro.toschart.central;

import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;

import java.util.List;
import java.util.function.Consumer;

public interface ChartMarketCentral {
    /**
     * The time the market data is at: now, or the playback time while playing back.
     */
    TimeProvider getTimeProvider();

    void setPlaybackMode(boolean playbackMode);

    /**
     * Asks for the bars of the symbol in the time frame; the consumer gets them, oldest first, when
     * they come, on any thread.
     */
    void requestBars(String symbol, TimeFrameAggregationSettings settings, Consumer<List<ChartBar>> consumer);

    /**
     * Asks for the bars of another symbol than the chart's, which its studies read, as for the
     * chart's own; asking for the chart's bars again leaves these subscribed.
     */
    void requestOtherBars(String symbol, TimeFrameAggregationSettings settings, Consumer<List<ChartBar>> consumer);

    /**
     * Lets go of all subscriptions.
     */
    void close();
}
