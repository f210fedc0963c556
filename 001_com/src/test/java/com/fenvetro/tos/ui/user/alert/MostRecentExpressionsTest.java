package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The recent expressions that a new custom column or study alert starts from: the defaults, whose
 * daily period is written "D", are there.
 */
class MostRecentExpressionsTest {
    @Test
    void theDefaultExpressionsAreReadWithTheirDailyPeriod() {
        MostRecentExpressions.clearForUnitTest();

        List<String> entries = MostRecentExpressions.getEntries();
        assertEquals(3, entries.size());
        ThinkScriptRequest newest = ThinkScriptRequest.parse(entries.get(0));
        assertEquals("SimpleMovingAvg()", newest.getFormula());
        assertEquals(ChartAggregationPeriod.DAY, newest.getAggregationPeriod());
    }
}
