/*
 * Compiles the built-in Doji study against the predefined collection, runs it on 25 hand-built
 * daily bars in a mock core, and reads its first plot. The steps run in order: compile, fail on
 * errors, load bars, create the instance, calculate, read plots.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.CoreApiImpl;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A built-in candlestick pattern as a chart adds it marks the bars that form the pattern.
 */
class CandlestickPatternStudyTest {
    @Test
    void dojiMarksTheBarWhoseBodyIsTiny() throws Exception {
        // Fails early if the Doji is missing from the sorted candlestick patterns, before its body
        // is fetched under the same name.
        assertTrue(StudiesGroups.getSortedCandlestickPatterns().contains(StudiesGroups.DOJI));
        String body = ThinkScriptUtils.getPreDefinedStudyScriptBody(StudiesGroups.DOJI);
        GenerationResult generated = ThinkScriptCompilingHelper.getClass(StudiesGroups.DOJI, body,
            ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
        assertFalse(generated.hasErrors(), generated.getErrors().toString());

        List<MIRecord> bars = new ArrayList<>();
        // Every bar opens at 10 and closes at 11 in a 9 to 12 range, a body of 1. Bar 22 opens and
        // closes at 10.5, a body of 0 in the same range. Times step by one day in milliseconds.
        for (int i = 0; i < 25; i++) {
            double open = i == 22 ? 10.5 : 10;
            bars.add(new MIRecord(i * 86_400_000L, 0, open, 12, 9, i == 22 ? 10.5 : 11, 100,
                Double.NaN, Double.NaN, Double.NaN, Double.NaN));
        }
        CoreApiImpl core = new CoreApiImpl(StrategyConfiguration.MOCK);
        core.setData(bars, 0);
        ScriptPublicApi study = ThinkScriptCompilingHelper.createInstance(new MixedThinkScriptCalculator(core), generated);
        study.calculateScriptAndProfiles();

        IBasePlot doji = study.providePlots().get(0);
        // Only bar 22 has a zero body, so it is marked and the next bar is not.
        assertEquals(1.0, doji.takeValue(22));
        assertEquals(0.0, doji.takeValue(23));
    }
}
