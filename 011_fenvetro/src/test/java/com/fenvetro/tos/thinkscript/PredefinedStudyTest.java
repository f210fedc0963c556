package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.CoreApiImpl;
import com.fenvetro.tos.thinkscript.data.DataInfoImpl;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.SubscriptionListener;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A built-in study as a chart adds it: found by name among the predefined studies, compiled and
 * calculated on the chart's bars.
 */
class PredefinedStudyTest {
    @Test
    void simpleMovingAverageAveragesTheLastNineCloses() throws Exception {
        assertTrue(ScriptUtils.listPreDefinedStudies().contains("SimpleMovingAvg"));
        String body = ThinkScriptUtils.getPreDefinedStudyScriptBody("SimpleMovingAvg");
        GenerationResult generated = ThinkScriptCompilingHelper.getClass("SimpleMovingAvg", body,
            ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
        assertFalse(generated.hasErrors(), generated.getErrors().toString());

        CoreApiImpl core = new CoreApiImpl(StrategyConfiguration.MOCK);
        core.setData(TestUtil.createData(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20), 0);
        ScriptPublicApi study = ThinkScriptCompilingHelper.createInstance(new MixedThinkScriptCalculator(core), generated);
        study.calculateScriptAndProfiles();

        IBasePlot sma = study.providePlots().get(0);
        assertTrue(Double.isNaN(sma.takeValue(7)), "eight bars are too few for a nine-bar average");
        assertEquals(5.0, sma.takeValue(8), 1e-9);
        assertEquals(6.0, sma.takeValue(9), 1e-9);
        assertEquals(8.0, sma.takeValue(10), 1e-9);
    }

    /**
     * The studies the screens add by name (the Strategy Roller's cone, the Pairs Trader's
     * correlation, the Phase Scores' close location value) on bars whose values are worked out by
     * hand.
     */
    @Test
    void studiesTheScreensAddAreComputedFromTheBars() throws Exception {
        // The close's place in the bar's range: 11.5 in 10..12 is halfway up the upper half.
        List<MIRecord> bars = new ArrayList<>();
        for (MIRecord bar : TestUtil.createData(11, 11.5)) {
            bars.add(new MIRecord(bar.getTime(), 0, 11, 12, 10, bar.getClose(), 100,
                Double.NaN, Double.NaN, Double.NaN, Double.NaN));
        }
        IBasePlot clv = calculated("CloseLocationValue", "ABC", bars, Map.of()).providePlots().get(0);
        assertEquals(0.0, clv.takeValue(0), 1e-9);
        assertEquals(0.5, clv.takeValue(1), 1e-9);

        // The pair's legs come as the chart's other symbols; the Pearson correlation of the last ten
        // closes of 1..10 and 2, 1, 4, 3, 6, 5, 8, 7, 10, 12 is 0.94838.
        List<MIRecord> pair = TestUtil.createData(-1, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -2);
        IBasePlot correlation = calculated("PairCorrelation", "AAA-BBB", pair, Map.of(
            "AAA", closes(pair, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11),
            "BBB", closes(pair, 1, 1, 2, 1, 4, 3, 6, 5, 8, 7, 10, 12))).providePlots().get(0);
        assertEquals(0.94838, correlation.takeValue(11), 1e-5);

        // Closes that go 100, 110, 100, ... have daily log returns of +-ln 1.1, so a yearly
        // volatility of ln 1.1 * sqrt 252; one deviation (68.27%) over 30 days moves the last close
        // of 110 up to 169.7353 and down to 71.2875.
        double[] closes = new double[22];
        for (int i = 0; i < closes.length; i++) {
            closes[i] = i % 2 == 0 ? 100 : 110;
        }
        List<? extends IBasePlot> cone = calculated("ProbabilityOfExpiringCone", "ABC", TestUtil.createData(closes), Map.of())
            .providePlots();
        assertEquals("UpProbExp", cone.get(0).getName());
        assertEquals(169.7353, cone.get(0).takeValue(21), 1e-3);
        assertEquals("DownProbExp", cone.get(1).getName());
        assertEquals(71.2875, cone.get(1).takeValue(21), 1e-3);
        // A script that calls it runs its records, which the engine keeps for a closed-source study.
        IBasePlot called = calculated("ConeCall", "plot up = ProbabilityOfExpiringCone().UpProbExp;", "ABC",
            TestUtil.createData(closes), Map.of()).providePlots().get(0);
        assertEquals(169.7353, called.takeValue(21), 1e-3);
    }

    /** Daily bars at the times of the chart's bars with the closes. */
    private static List<MIRecord> closes(List<MIRecord> chart, double... closes) {
        List<MIRecord> bars = new ArrayList<>();
        for (int i = 0; i < closes.length; i++) {
            bars.add(new MIRecord(chart.get(i).getTime(), 0, closes[i], closes[i], closes[i], closes[i], 100,
                Double.NaN, Double.NaN, Double.NaN, Double.NaN));
        }
        return bars;
    }

    /** The predefined study calculated on the chart's bars of the symbol. */
    private static ScriptPublicApi calculated(String name, String symbol, List<MIRecord> bars,
        Map<String, List<MIRecord>> others) throws Exception
    {
        assertTrue(ScriptUtils.listPreDefinedStudies().contains(name));
        return calculated(name, ThinkScriptUtils.getPreDefinedStudyScriptBody(name), symbol, bars, others);
    }

    /**
     * The script calculated on the chart's bars of the symbol; the bars of the other symbols it
     * asks for are given when it subscribes them.
     */
    private static ScriptPublicApi calculated(String name, String body, String symbol, List<MIRecord> bars,
        Map<String, List<MIRecord>> others) throws Exception
    {
        GenerationResult generated = ThinkScriptCompilingHelper.getClass(name, body,
            ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
        assertFalse(generated.hasErrors(), generated.getErrors().toString());
        CoreApiImpl core = new CoreApiImpl(StrategyConfiguration.MOCK) {
            @Override
            public String getSymbol() {
                return symbol;
            }
        };
        core.setData(bars, 0);
        core.getTimeMachineRepository().addSubscriptionListener(new SubscriptionListener() {
            @Override
            public void onSubscription(TimeMachineSubscription key) {
                List<MIRecord> other = others.get(key.getSymbol().getBaseSymbol());
                if (other != null) {
                    TimeMachine machine = new TimeMachine(new Data(key.getSymbol().getBaseSymbol(), key.getPeriod(),
                        new DataInfoImpl().getPrimaryMiDataGroupVersion()), null);
                    machine.addRecords(other);
                    core.getTimeMachineRepository().removeAndDisposeTimeMachine(key);
                    core.getTimeMachineRepository().addTimeMachine(key, machine);
                }
            }

            @Override
            public void onUnSubscription(TimeMachineSubscription key) {
            }
        });
        ScriptPublicApi study = ThinkScriptCompilingHelper.createInstance(new MixedThinkScriptCalculator(core), generated);
        study.calculateScriptAndProfiles();
        return study;
    }
}
