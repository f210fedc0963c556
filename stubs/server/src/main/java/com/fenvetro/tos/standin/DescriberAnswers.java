/*
 * Part of the trading server stand-in (stubs/server): the chart describer's service
 * (com.fenvetro.toschart.describer.api.DescriberService), served over RMI.
 */
package com.fenvetro.tos.standin;

import com.dxfeed.promise.Promise;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.data.CoreApiImpl;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.toschart.describer.api.DescriberRuleModel;
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.describer.api.Description;
import com.fenvetro.toschart.describer.api.DescriptionTriple;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a symbol's chart for a year of daily bars and a day of 5-minute bars of the market:
 * the text of each describer rule whose condition holds at the last bar, the condition computed
 * by thinkScript on the bars.
 */
public class DescriberAnswers implements DescriberService {
    private static final Logging log = Logging.getLogging(DescriberAnswers.class);
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final ChartRange[] RANGES = {ChartRange.YEAR1, ChartRange.DAY1};
    private static final ChartAggregationPeriod[] PERIODS = {ChartAggregationPeriod.DAY, ChartAggregationPeriod.MIN5};
    private static final long[] RANGE_MILLIS = {365 * DAY, DAY};

    private final TradingServerStandIn server;

    public DescriberAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    @Override
    public Promise<List<DescriptionTriple>> describe(String symbol) {
        List<DescriberRuleModel> rules = server.getDescriberRules().getRules().getRules();
        long now = System.currentTimeMillis();
        List<DescriptionTriple> triples = new ArrayList<>();
        for (int i = 0; i < RANGES.length; i++) {
            List<Market.Bar> bars = server.getMarket().getBars(symbol, PERIODS[i].getPeriod().getPeriodIntervalMillis(),
                now - RANGE_MILLIS[i]);
            triples.add(new DescriptionTriple(RANGES[i], PERIODS[i], describe(symbol, bars, rules)));
        }
        Promise<List<DescriptionTriple>> promise = new Promise<>();
        promise.complete(triples);
        return promise;
    }

    private static Description describe(String symbol, List<Market.Bar> bars, List<DescriberRuleModel> rules) {
        if (bars.isEmpty())
            return Description.failure("No bars of " + symbol);
        List<MIRecord> records = new ArrayList<>(bars.size());
        for (Market.Bar bar : bars)
            records.add(new MIRecord(bar.time, 0, bar.open, bar.high, bar.low, bar.close, bar.volume, Double.NaN,
                Double.NaN, Double.NaN, Double.NaN));
        List<String> parts = new ArrayList<>();
        for (DescriberRuleModel rule : rules) {
            if (holdsAtLastBar(rule, records))
                parts.add(rule.getText());
        }
        return Description.success(parts);
    }

    /**
     * Whether the rule's condition is true at the last bar; a rule whose condition does not
     * compile never holds.
     */
    static boolean holdsAtLastBar(DescriberRuleModel rule, List<MIRecord> records) {
        GenerationResult generated = ThinkScriptCompilingHelper.getClass(rule.getName(),
            "plot Condition = " + rule.getCondition() + ";", ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY,
            PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
        if (generated.hasErrors()) {
            log.warn("Describer rule " + rule.getName() + " does not compile: " + generated.getFirstError().getMessage());
            return false;
        }
        CoreApiImpl core = new CoreApiImpl(StrategyConfiguration.MOCK);
        core.setData(records, 0);
        ScriptPublicApi script = ThinkScriptCompilingHelper.createInstance(new MixedThinkScriptCalculator(core), generated);
        try {
            script.calculateScriptAndProfiles();
            double value = script.providePlots().get(0).takeValue(records.size() - 1);
            return !Double.isNaN(value) && value != 0;
        } catch (ThinkScriptArgumentException e) {
            return false;
        } finally {
            script.onClose();
        }
    }
}
