// Stand-in for the chart engine (com.fenvetro.toschart): the market data of a chart read from QD.
package com.fenvetro.toschart.central;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.net.HistoryDataRequest;
import com.fenvetro.toschart.net.HistoryDataResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * The market data of a chart, read from the QD collectors of the host program: the bars of the
 * chart's symbol come from its trade history. In playback mode they come from the playback data
 * provider up to the playback time and then from the trade history records of the playback stream.
 */
public class QDMarketCentral implements ChartMarketCentral {
    private final ChartContext context;
    private final ExecutorService executor;
    private final RMIClient rmiClient;
    private final List<QdBarsSubscription> subscriptions = new CopyOnWriteArrayList<>();
    private final Map<String, AtomicReference<List<ChartBar>>> otherBars = new ConcurrentHashMap<>();
    private volatile QDTicker ticker;
    private volatile QDHistory history;
    private volatile QDStream playbackStream;
    private volatile PlaybackDataProvider playbackDataProvider;
    private volatile boolean playbackMode;

    private QDMarketCentral(ChartContext context, QDTicker ticker, QDHistory history, ExecutorService executor,
                            RMIClient rmiClient) {
        this.context = context;
        this.ticker = ticker;
        this.history = history;
        this.executor = executor;
        this.rmiClient = rmiClient;
    }

    /**
     * A central reading the given collectors for the chart of the context.
     */
    public static QDMarketCentral createCentral(ChartContext context, QDTicker ticker, QDHistory history,
                                                ExecutorService executor, RMIClient rmiClient) {
        QDMarketCentral central = new QDMarketCentral(context, ticker, history, executor, rmiClient);
        context.setMarketCentral(central);
        return central;
    }

    /**
     * Reads other collectors from now on and asks for the chart's bars again.
     */
    public void setCollectors(QDTicker ticker, QDHistory history) {
        closeAgents();
        this.ticker = ticker;
        this.history = history;
        context.reloadData();
    }

    public QDTicker getTicker() {
        return ticker;
    }

    public QDHistory getHistory() {
        return history;
    }

    public RMIClient getRmiClient() {
        return rmiClient;
    }

    /**
     * Where recorded market data is played back from.
     */
    public void configurePlaybackMode(QDStream playbackStream, PlaybackDataProvider playbackDataProvider) {
        this.playbackStream = playbackStream;
        this.playbackDataProvider = playbackDataProvider;
    }

    public QDStream getPlaybackStream() {
        return playbackStream;
    }

    /**
     * Switches between the live data and the playback, asking for the chart's bars again on a change.
     */
    @Override
    public void setPlaybackMode(boolean playbackMode) {
        boolean changed = this.playbackMode != playbackMode;
        this.playbackMode = playbackMode;
        if (changed)
            context.reloadData();
    }

    public boolean isPlaybackMode() {
        return playbackMode;
    }

    @Override
    public TimeProvider getTimeProvider() {
        PlaybackDataProvider playback = playbackDataProvider;
        if (playbackMode && playback != null) {
            return playback::getPlaybackTime;
        }
        return System::currentTimeMillis;
    }

    /**
     * Subscribes the trade history of the symbol's bars of the aggregation period over the range.
     */
    @Override
    public void requestBars(String symbol, TimeFrameAggregationSettings settings, Consumer<List<ChartBar>> consumer) {
        closeAgents();
        QDHistory currentHistory = history;
        QDStream stream = playbackStream;
        PlaybackDataProvider playback = playbackDataProvider;
        boolean playing = playbackMode && stream != null && playback != null;
        if (!playing && currentHistory == null) {
            return;
        }
        QDAgent agent = playing ? stream.agentBuilder().build() : currentHistory.agentBuilder().build();
        long now = getTimeProvider().getTime();
        QdBarsSubscription subscription = QdBarsSubscription.subscribe(agent, symbol, settings.getAggregationPeriod(),
            settings.getChartRange(), now, executor, consumer);
        if (subscription == null) {
            agent.close();
            return;
        }
        subscriptions.add(subscription);
        if (playing) {
            // The bars up to the playback time come from the server; the playback stream moves them on.
            playback.requestHistoryData(new HistoryDataRequest(symbol, settings.getChartRange().getBeginDate(now), now,
                settings.getAggregationPeriod().getPeriod().getPeriodIntervalMillis()), response -> {
                if (response instanceof HistoryDataResponse) {
                    executor.execute(() -> subscription.merge(((HistoryDataResponse) response).getBars()));
                }
            });
        }
    }

    /**
     * Subscribes the trade history of the other symbol like the chart's own; while playing back
     * there are none.
     */
    @Override
    public List<ChartBar> getOtherBars(String symbol, TimeFrameAggregationSettings settings, Runnable listener) {
        QDHistory currentHistory = history;
        if (playbackMode || currentHistory == null) {
            return null;
        }
        AtomicReference<List<ChartBar>> asked = new AtomicReference<>();
        AtomicReference<List<ChartBar>> known = otherBars.putIfAbsent(symbol, asked);
        if (known != null) {
            return known.get();
        }
        QDAgent agent = currentHistory.agentBuilder().build();
        QdBarsSubscription subscription = QdBarsSubscription.subscribe(agent, symbol, settings.getAggregationPeriod(),
            settings.getChartRange(), getTimeProvider().getTime(), executor, bars -> {
                if (otherBars.get(symbol) == asked) {
                    asked.set(bars);
                    listener.run();
                }
            });
        if (subscription == null) {
            agent.close();
        } else {
            subscriptions.add(subscription);
        }
        return null;
    }

    @Override
    public void close() {
        closeAgents();
    }

    private void closeAgents() {
        for (QdBarsSubscription subscription : subscriptions) {
            subscription.close();
        }
        subscriptions.clear();
        otherBars.clear();
    }
}
