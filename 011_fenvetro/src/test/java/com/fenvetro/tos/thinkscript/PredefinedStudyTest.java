package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.CoreApiImpl;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;

import org.junit.jupiter.api.Test;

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
}
