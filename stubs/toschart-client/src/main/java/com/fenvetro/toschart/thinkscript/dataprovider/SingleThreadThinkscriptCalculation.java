// Stand-in for the chart engine (com.fenvetro.toschart): calculates the thinkScript studies of a chart.
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.dxfeed.event.market.MarketEventSymbols;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.data.BaseCoreApi;
import com.fenvetro.tos.thinkscript.data.DataInfoImpl;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.gui.ScriptCollectionWithUserScripts;
import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.SubscriptionListener;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.thinkscript.util.PatternWizardUtils;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.common.SubscriptionTimeRange;
import com.fenvetro.toschart.common.server.PriceAggregationDataProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.correction.api.MutableCorrectionsModel;
import com.fenvetro.toschart.facade.ExternalNotificationService;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

public class SingleThreadThinkscriptCalculation {
    private final ScriptsStorage scriptsStorage;
    private final ThinkscriptApi thinkscriptApi;
    private final ExecutorService executor;
    private final ChartMarketCentral central;
    private final SubscriptionCentral<ValueType> subscriptionCentral;
    private final MutableCorrectionsModel correctionsModel;
    private final ChartContext context;
    private final ExternalNotificationService notificationService;
    private final UserInfoProvider userInfoProvider;
    private final PriceAggregationDataProvider priceAggregationDataProvider;

    public SingleThreadThinkscriptCalculation(ScriptsStorage scriptsStorage, ThinkscriptApi thinkscriptApi,
                                              ExecutorService executor, ChartMarketCentral central,
                                              SubscriptionCentral<ValueType> subscriptionCentral,
                                              MutableCorrectionsModel correctionsModel, ChartContext context,
                                              ExternalNotificationService notificationService,
                                              UserInfoProvider userInfoProvider,
                                              PriceAggregationDataProvider priceAggregationDataProvider) {
        this.scriptsStorage = scriptsStorage;
        this.thinkscriptApi = thinkscriptApi;
        this.executor = executor;
        this.central = central;
        this.subscriptionCentral = subscriptionCentral;
        this.correctionsModel = correctionsModel;
        this.context = context;
        this.notificationService = notificationService;
        this.userInfoProvider = userInfoProvider;
        this.priceAggregationDataProvider = priceAggregationDataProvider;
    }

    /**
     * For the calculations of other chart modes, which keep their own inputs; their steps run on
     * the calling thread.
     */
    protected SingleThreadThinkscriptCalculation() {
        this(null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Runs a step of the calculation on the one thread all steps of the chart's studies run on.
     */
    public void submit(Runnable step) {
        if (executor == null) {
            step.run();
        } else {
            executor.execute(step);
        }
    }

    /**
     * Compiles the study's code and runs it on the bars of the chart's symbol and aggregation
     * period, oldest first; a study whose code does not compile, or that cannot be found, gets the
     * error in place of its plots. A user script's code is read from the user's scripts as they are
     * now, so a study follows the edits of its script.
     *
     * @param userScripts the user's scripts, which the study may be or call; null for none
     * @param otherBars   the bars of the same period of another symbol the study reads (as
     *                    close("/NQ")), null while there are none; a symbol whose components
     *                    encode a time range (a position's) is reckoned from its components' bars
     */
    public static StudyPlots calculate(Study study, String symbol, ChartAggregationPeriod period, List<ChartBar> bars,
                                       UserScriptsStorage userScripts, Function<String, List<ChartBar>> otherBars) {
        ScriptEssence essence = study.getEssence();
        String body = findBody(essence, userScripts);
        if (body == null) {
            return new StudyPlots(study, "No study " + study.getName());
        }
        ScriptCollection scripts = userScripts == null ? PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION
            : new ScriptCollectionWithUserScripts(PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION,
                userScripts.toUserStudiesScriptSource());
        GenerationResult generated = ThinkScriptCompilingHelper.getClass(study.getName(), body,
            ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY, scripts);
        if (generated.hasErrors()) {
            return new StudyPlots(study, generated.getFirstError().getMessage());
        }
        long[] times = new long[bars.size()];
        for (int i = 0; i < bars.size(); i++) {
            times[i] = bars.get(i).getTime();
        }
        ChartCore core = new ChartCore(symbol, period, bars, otherBars);
        ScriptPublicApi script = ThinkScriptCompilingHelper.createInstance(new MixedThinkScriptCalculator(core), generated);
        try {
            script.calculateScriptAndProfiles();
            Map<String, double[]> plots = new LinkedHashMap<>();
            for (IBasePlot plot : script.providePlots()) {
                if (plot.isHidden()) {
                    continue;
                }
                double[] values = new double[bars.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = plot.takeValue(i);
                }
                plots.put(plot.getName(), values);
            }
            boolean pattern = StudiesGroups.getSortedCandlestickPatterns().contains(essence.getName())
                || PatternWizardUtils.isUserCandlestick(body);
            return new StudyPlots(study, times, plots, script.getScriptProperties().useOwnYModel(), pattern);
        } catch (RuntimeException e) {
            return new StudyPlots(study, String.valueOf(e.getMessage()));
        } finally {
            script.onClose();
        }
    }

    /**
     * The chart's symbol and its bars as the engine reads them; the bars of another symbol of the
     * same period that a study subscribes are given to it when it subscribes them.
     */
    private static final class ChartCore extends BaseCoreApi {
        private final String symbol;
        private final TimeMachineRepository<TimeMachine> repository = new TimeMachineRepository<>();

        ChartCore(String symbol, ChartAggregationPeriod period, List<ChartBar> bars,
                  Function<String, List<ChartBar>> otherBars) {
            super(period, StrategyConfiguration.MOCK);
            this.symbol = symbol;
            repository.addTimeMachine(TimeMachineSubscription.createPrimaryKey(this), timeMachine(symbol, period, records(bars)));
            repository.addSubscriptionListener(new SubscriptionListener() {
                @Override
                public void onSubscription(TimeMachineSubscription key) {
                    String other = key.getSymbol().getBaseSymbol();
                    if (other.equals(MarketEventSymbols.getBaseSymbol(symbol)) || !key.getPeriod().equals(period)) {
                        return;
                    }
                    CompositeSymbol composite = key.getSymbol().getBaseComposite();
                    boolean ranged = false;
                    for (CompositeSymbol.Component component : composite) {
                        ranged |= SubscriptionTimeRange.decode(component.getSymbol()) != null;
                    }
                    List<ChartBar> otherSymbolBars = ranged ? null : otherBars.apply(other);
                    List<MIRecord> records = ranged ? rangedRecords(composite, bars, otherBars)
                        : otherSymbolBars == null ? null : records(otherSymbolBars);
                    if (records != null) {
                        repository.removeAndDisposeTimeMachine(key);
                        repository.addTimeMachine(key, timeMachine(other, period, records));
                    }
                }

                @Override
                public void onUnSubscription(TimeMachineSubscription key) {
                }
            });
        }

        private static List<MIRecord> records(List<ChartBar> bars) {
            List<MIRecord> records = new ArrayList<>(bars.size());
            for (ChartBar bar : bars) {
                records.add(new MIRecord(bar.getTime(), 0, bar.getOpen(), bar.getHigh(), bar.getLow(), bar.getClose(),
                    bar.getVolume(), Double.NaN, Double.NaN, Double.NaN, Double.NaN));
            }
            return records;
        }

        /**
         * The values of a symbol whose components encode a time range (see
         * {@link SubscriptionTimeRange}) at the chart's bars: the sum over its components of each
         * one's weight times its close at the bar (its last close before it); a component with a
         * range counts from the range's start, with its close at the range's end for a bar after
         * it, less the price it encodes, so that a position's composite gives its profit and loss.
         * Null while a component's bars are not had.
         */
        private static List<MIRecord> rangedRecords(CompositeSymbol composite, List<ChartBar> bars,
                                                    Function<String, List<ChartBar>> otherBars) {
            List<List<ChartBar>> componentBars = new ArrayList<>();
            for (CompositeSymbol.Component component : composite) {
                List<ChartBar> symbolBars = otherBars.apply(SubscriptionTimeRange.getSymbol(component.getSymbol()));
                if (symbolBars == null) {
                    return null;
                }
                componentBars.add(symbolBars);
            }
            List<MIRecord> records = new ArrayList<>(bars.size());
            for (ChartBar bar : bars) {
                double value = 0;
                for (int i = 0; i < composite.getComponentCount(); i++) {
                    SubscriptionTimeRange range = SubscriptionTimeRange.decode(composite.getSymbol(i));
                    if (range == null) {
                        value += composite.getWeight(i) * closeAt(componentBars.get(i), bar.getTime());
                    } else if (bar.getTime() >= range.getFromTime()) {
                        value += composite.getWeight(i) * (closeAt(componentBars.get(i),
                            Math.min(bar.getTime(), range.getTillTime())) - range.getPrice());
                    }
                }
                records.add(new MIRecord(bar.getTime(), 0, value, value, value, value, 0, Double.NaN, Double.NaN,
                    Double.NaN, Double.NaN));
            }
            return records;
        }

        /**
         * The close of the last of the bars (oldest first) at or before the time, NaN for none.
         */
        private static double closeAt(List<ChartBar> bars, long time) {
            double close = Double.NaN;
            for (ChartBar bar : bars) {
                if (bar.getTime() > time) {
                    break;
                }
                close = bar.getClose();
            }
            return close;
        }

        private static TimeMachine timeMachine(String symbol, ChartAggregationPeriod period, List<MIRecord> records) {
            TimeMachine timeMachine = new TimeMachine(new Data(symbol, period,
                new DataInfoImpl().getPrimaryMiDataGroupVersion()), null);
            timeMachine.addRecords(records);
            timeMachine.updateHistoricalBarsCount(0);
            return timeMachine;
        }

        @Override
        public int getRightExpansion() {
            return 0;
        }

        @Override
        public String getSymbol() {
            return symbol;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ITimeMachine> TimeMachineRepository<T> getDataRepository() {
            return (TimeMachineRepository<T>) repository;
        }
    }

    private static String findBody(ScriptEssence essence, UserScriptsStorage userScripts) {
        Optional<ScriptCode> userScript = userScripts == null ? Optional.empty()
            : userScripts.findUserScriptById(essence.getName());
        if (userScript.isPresent()) {
            return userScript.get().getBody();
        }
        String body = essence.getBody();
        return body != null && !body.isEmpty() ? body : ThinkScriptUtils.getPreDefinedStudyScriptBody(essence.getName());
    }

    public ScriptsStorage getScriptsStorage() {
        return scriptsStorage;
    }

    public ThinkscriptApi getThinkscriptApi() {
        return thinkscriptApi;
    }

    public ChartMarketCentral getCentral() {
        return central;
    }

    public SubscriptionCentral<ValueType> getSubscriptionCentral() {
        return subscriptionCentral;
    }

    public MutableCorrectionsModel getCorrectionsModel() {
        return correctionsModel;
    }

    public ChartContext getContext() {
        return context;
    }

    public ExternalNotificationService getNotificationService() {
        return notificationService;
    }

    public UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public PriceAggregationDataProvider getPriceAggregationDataProvider() {
        return priceAggregationDataProvider;
    }
}
