/*
 * Shares symbol-prediction scans among all SymbolPredictionsAgent instances of one context and
 * caches their results. resubscribeNow turns each agent's request into a scan formula and
 * subscribes to the set through a QDCentralAgent. Incoming ticker data is handed to WatchListUtil,
 * which calls processWatchList back. That method parses the result's formula to rebuild the
 * PredictionRequest, caches the decoded symbols under it and notifies agents whose request is
 * equal. The cache map is also read by getPrediction and swept by a periodic timer.
 */
package com.fenvetro.tos.ui.user.centrals.spredict;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.qdext.records.ScanRecord;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.qdext.scanner.formula.FormulaModel;
import com.fenvetro.tos.qdext.scanner.formula.FormulaParser;
import com.fenvetro.tos.qdext.scanner.formula.LimitProcessor;
import com.fenvetro.tos.qdext.scanner.formula.NamespaceProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ScanElementProcessor;
import com.fenvetro.tos.qdext.scanner.formula.WatchSectionContainer;
import com.fenvetro.tos.threads.AWTThreads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;
import com.fenvetro.tos.util.PartialOptionDescriptor;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TosSymbolDescriptor;
import com.fenvetro.tos.util.WatchListProcessor;
import com.fenvetro.tos.util.WatchListUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

public class SymbolPredictionsCentral extends BaseCentral<SymbolPredictionsAgent> implements TickerDataListener, WatchListProcessor {

    @NonNls
    private static final Logging log = Logging.getLogging(SymbolPredictionsCentral.class);

    public static final PropertyKey<SymbolPredictionsCentral> KEY = new PropertyKey<>(SymbolPredictionsCentral.class, false);

    /**
     * Cached results live 20 minutes (20 * 60 * 1000 ms) and the sweep runs every 5 minutes, so an
     * entry can stay up to about 25 minutes after it was stored. getPrediction does not check
     * expiry itself.
     */
    public static final long EXPIRES_AFTER = 20 * 60 * 1000;
    public static final int TIMER_PERIOD = 5 * 60 * 1000;

    private final QDCentralAgent agent = new QDCentralAgent(cd);

    /**
     * Keyed by PredictionRequest equality, so the request rebuilt in processWatchList must equal
     * the one an agent built for the result to reach that agent.
     */
    private final Map<PredictionRequest, ExpirablePrediction> cache = new HashMap<>();

    public SymbolPredictionsCentral(ContextDescriptor cd) {
        super(cd, KEY);
        agent.setTickerListener(this);

        // Periodic sweep that drops expired entries. Nothing else removes from the cache, and a
        // later result for the same request replaces its entry.
        AWTThreads.createTimer(TIMER_PERIOD, e -> cache.entrySet().removeIf(entry -> entry.getValue().expired())).start();
    }

    @Override
    public void tickerDataAvailable(DataProvider provider) {
        WatchListUtil.watchListAvailable(provider, this);
    }

    @Override
    protected void resubscribeNow() {
        // Collecting into a Set means agents with equal requests share one formula. Agents without
        // a request add nothing.
        Set<String> subscription = agents.stream()
                .map(SymbolPredictionsAgent::getRequest)
                .filter(Objects::nonNull)
                .map(SymbolPredictionsCentral::buildFormula)
                .collect(Collectors.toSet());
        agent.setTickerSubscription(ScanRecord.getInstance(), subscription);
    }

    private static String buildFormula(PredictionRequest request) {
        String pattern = request.getPattern();
        int limit = request.getLimit();

        // A single symbol-list section holds the raw pattern, alongside namespace and limit
        // processors. processWatchList reads these back from the parsed formula.
        List<WatchSectionContainer> watchSections = Collections.singletonList(WatchSectionContainer.createSymbolListSection(Collections.singletonList(pattern)));
        List<ScanElementProcessor> processors = Arrays.asList(new NamespaceProcessor(request.getNamespace()), new LimitProcessor(limit));
        FormulaModel model = new FormulaModel(watchSections, processors, Collections.emptyList(), Collections.emptyList());
        return FormulaParser.buildFormula(WatchList.Type.SYMBOL_PREDICTION, model);
    }

    @Override
    public void processWatchList(String formula, WatchListResult result) {
        if (result == null) {
            log.warn("Got null WatchListResult");
            return;
        }
        FormulaModel model = FormulaParser.parseFormula(result.getFormula());

        // The pattern is the first symbol of the first non-empty watch section. When that symbol
        // carries a namespace it goes through dropDefaultNamespace, so the pattern can equal the
        // one an agent set.
        String pattern = null;
        for (WatchSectionContainer section : model.getWatchSections()) {
            List<String> symbols = section.getSymbols();
            if (!symbols.isEmpty()) {
                String symbol = symbols.get(0);
                pattern = SymbolUtil.getNamespace(symbol).isEmpty() ? symbol : PartialOptionDescriptor.dropDefaultNamespace(symbol);
                break;
            }
        }
        if (pattern == null) {
            log.warn("Got incorrect WatchListResult, empty pattern");
            return;
        }

        // -1 marks a missing LimitProcessor. A missing NamespaceProcessor falls back to REGULAR,
        // the same default SymbolPredictionsAgent uses.
        int limit = -1;
        InstrumentNamespace namespace = InstrumentNamespace.REGULAR;
        for (ScanElementProcessor<?> processor : model.getProcessors()) {
            if (processor instanceof LimitProcessor) {
                limit = ((LimitProcessor)processor).getLimit();
            }
            if (processor instanceof NamespaceProcessor) {
                namespace = ((NamespaceProcessor)processor).getNamespace();
            }
        }
        if (limit == -1) {
            log.warn("Got incorrect WatchListResult, empty limit");
            return;
        }

        // LinkedHashMap keeps the order of the result's symbols. A symbol decoded twice keeps its
        // first position and its last descriptor.
        Map<String, TosSymbolDescriptor> predictResult = new LinkedHashMap<>();
        for (String s : result.getSymbols()) {
            TosSymbolDescriptor descriptor = TosSymbolDescriptor.decode(s);
            predictResult.put(descriptor.getSymbol(), descriptor);
        }

        PredictionRequest request = new PredictionRequest(pattern, namespace, limit);
        cache.put(request, new ExpirablePrediction(predictResult));
        notifyAgents(request, predictResult);
    }

    private void notifyAgents(PredictionRequest request, Map<String, TosSymbolDescriptor> prediction) {
        for (SymbolPredictionsAgent predictionsAgent : agents) {
            if (request.equals(predictionsAgent.getRequest())) {
                predictionsAgent.firePredictionUpdated(prediction);
            }
        }
    }

    /**
     * Returns null when nothing is cached. An expired entry is still returned until the timer
     * removes it.
     */
    public Map<String, TosSymbolDescriptor> getPrediction(PredictionRequest request) {
        ExpirablePrediction prediction = cache.get(request);
        return prediction != null ? prediction.getPrediction() : null;
    }

    /**
     * Pairs a result with its absolute expiry time, which is fixed when the object is created.
     */
    private static final class ExpirablePrediction {
        private final Map<String, TosSymbolDescriptor> prediction;
        private final long expires;

        private ExpirablePrediction(Map<String, TosSymbolDescriptor> prediction) {
            this.prediction = prediction;
            this.expires = System.currentTimeMillis() + EXPIRES_AFTER;
        }

        public Map<String, TosSymbolDescriptor> getPrediction() {
            return prediction;
        }

        private boolean expired() {
            return System.currentTimeMillis() > expires;
        }
    }
}
