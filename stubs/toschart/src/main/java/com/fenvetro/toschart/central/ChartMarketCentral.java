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
     * The bars of another symbol in the time frame (one a study reads), as far as they came since
     * the chart's bars were last requested, null before they come; the first ask subscribes them,
     * and the listener hears of each change.
     */
    List<ChartBar> getOtherBars(String symbol, TimeFrameAggregationSettings settings, Runnable listener);

    /**
     * Lets go of all subscriptions.
     */
    void close();
}
