package com.fenvetro.tos.standin;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class ScriptCalculatorHostTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    /** The script calculator: a filter's script is calculated on each instrument's bars. */
    @Test
    void aFilterIsCalculatedOnTheBarsOfEachInstrument() throws InterruptedException {
        server.getScriptCalculator().start();
        String abc = ScriptCalculatorHost.request("ABC", "close > Average(close, 10)", ChartAggregationPeriod.DAY);
        String xyz = ScriptCalculatorHost.request("XYZ", "close > Average(close, 10)", ChartAggregationPeriod.DAY);
        Map<String, Object> results = server.getScriptCalculator().evaluate(List.of(abc, xyz), 60_000);

        assertEquals(aboveItsAverage("ABC") ? 1.0 : 0.0, results.get(abc));
        assertEquals(aboveItsAverage("XYZ") ? 1.0 : 0.0, results.get(xyz));
    }

    /** A predefined study's column: the client's key of the study is calculated from the study's script. */
    @Test
    void aPredefinedStudysColumnIsCalculatedFromTheStudysScript() throws InterruptedException {
        server.getScriptCalculator().start();
        String column = ThinkScriptRequest.getPredefinedScriptSubscription("ABC", ThinkScriptRequest.toString(
            FullQuoteBetaAgent.addReferenceKeyword("ADXCrossover()"), ChartAggregationPeriod.DAY));
        String study = ScriptCalculatorHost.request("ABC", ThinkScriptUtils.getPreDefinedStudyScriptBody("ADXCrossover"),
            ChartAggregationPeriod.DAY);
        Map<String, Object> results = server.getScriptCalculator().evaluate(List.of(column, study), 30_000);

        assertInstanceOf(Double.class, results.get(column));
        assertEquals(results.get(study), results.get(column));
    }

    /** Whether the last daily close is above the mean of the last ten. */
    static boolean aboveItsAverage(Market market, String symbol) {
        List<Market.Bar> bars = market.getBars(symbol, ThinkorswimDataRecord.PERIOD_DAY,
            System.currentTimeMillis() - 30 * ThinkorswimDataRecord.PERIOD_DAY);
        double sum = 0;
        for (Market.Bar bar : bars.subList(bars.size() - 10, bars.size()))
            sum += bar.close;
        return bars.get(bars.size() - 1).close > sum / 10;
    }

    private boolean aboveItsAverage(String symbol) {
        return aboveItsAverage(server.getMarket(), symbol);
    }
}
