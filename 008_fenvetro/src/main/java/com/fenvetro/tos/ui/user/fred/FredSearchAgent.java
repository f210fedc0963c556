/*
 * Adapts the symbol-prediction service to the Fred search-engine interface. searchAsync stores the
 * caller's consumer under the trimmed pattern and asks the prediction agent for up to SEARCH_LIMIT
 * symbols. The agent answers through symbolsPredicted, because the constructor registers this
 * object as its listener. symbolsPredicted removes the matching consumer and hands it the
 * predictions converted into ranked FredSearchResult objects. The pending-request map is the only
 * shared state and has no locking; the callback asserts that it runs on the UI thread.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.tos.data.fred.SeasonalAdjustmentType;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.spredict.SymbolPredictionsAgent;
import com.fenvetro.tos.ui.user.centrals.spredict.SymbolPredictionsListener;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.TosSymbolDescriptor;
import com.fenvetro.toschart.fred.search.FredSearchEngine;
import com.fenvetro.toschart.fred.search.FredSearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NonNls;

/**
 * An agent to search Fred symbols
 */
public class FredSearchAgent implements SymbolPredictionsListener, FredSearchEngine {
    @NonNls
    private static final Logging log = Logging.getLogging(FredSearchAgent.class);

    /**
     * Passed as the limit on every prediction request.
     */
    private static final int SEARCH_LIMIT = 50;

    private final SymbolPredictionsAgent agent;
    /**
     * Pending consumers keyed by trimmed pattern. A second search with the same pattern made
     * before the answer arrives replaces the earlier consumer, so only the latest one is called.
     */
    private final Map<String, BiConsumer<List<FredSearchResult>, Throwable>> requestConsumerMap;

    public FredSearchAgent(ContextDescriptor cd) {
        this.agent = new SymbolPredictionsAgent(cd, InstrumentNamespace.FRED);
        agent.setListener(this);
        this.requestConsumerMap = new HashMap<>();
    }

    @Override
    public void searchAsync(String pattern, BiConsumer<List<FredSearchResult>, Throwable> consumer) {
        // The same trimmed string is used both as the map key and as the subscription pattern, so
        // the callback's pattern can find it.
        pattern = pattern.trim();
        requestConsumerMap.put(pattern, consumer);
        agent.setSubscription(pattern, SEARCH_LIMIT);
    }

    @Override
    public void symbolsPredicted(String pattern, int limit, Map<String, TosSymbolDescriptor> prediction) {
        assert Threads.checkThread() : "Fred search result should be processed in the UI thread";
        // Removing the consumer means it is called at most once. A prediction for an unknown or
        // already answered pattern is logged and dropped.
        BiConsumer<List<FredSearchResult>, Throwable> resultConsumer = requestConsumerMap.remove(pattern);
        if (resultConsumer == null) {
            log.error("No resultConsumer found for pattern:" + pattern);
            return;
        }
        List<FredSearchResult> result = new ArrayList<>();
        // Relevance counts down from the entry count in map iteration order. For example, three
        // predictions get 3, 2 and 1.
        int relevance = prediction.size();
        for (Map.Entry<String, TosSymbolDescriptor> entry : prediction.entrySet()) {
            // Only the symbol, description and volume come from the prediction. Frequency, the
            // empty set, the N/A numbers, the Long.MIN_VALUE times and the adjustment type are
            // fixed values.
            FredInstrument instrument = new FredInstrument(
                    entry.getKey(),
                    entry.getValue().getDescription(),
                    FrequencyType.DAILY,
                    Collections.emptySet(),
                    Numeric.N_A,
                    Numeric.N_A,
                    Long.MIN_VALUE,
                    Long.MIN_VALUE,
                    entry.getValue().getVolume(),
                    SeasonalAdjustmentType.NOT_APPLICABLE
            );

            result.add(new FredSearchResult(instrument, relevance--));
        }
        // The error argument is always null on this path.
        resultConsumer.accept(result, null);
    }
}
