package com.fenvetro.tos.standin;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

class ScriptCalculatorHostTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void aStudyFilterIsCalculatedForEachInstrument() throws InterruptedException {
        ScriptCalculatorHost host = server.getScriptCalculator();
        host.start();
        String abc = ScriptCalculatorHost.request("ABC", "close > Average(close, 10)", ChartAggregationPeriod.DAY);
        String xyz = ScriptCalculatorHost.request("XYZ", "close", ChartAggregationPeriod.DAY);
        String adx = ScriptCalculatorHost.request("MSFT", "ADXCrossover()", ChartAggregationPeriod.DAY);
        Map<String, Object> results = host.evaluate(List.of(abc, xyz, adx), 30_000);
        System.out.println("RESULTS " + results);
    }
}
