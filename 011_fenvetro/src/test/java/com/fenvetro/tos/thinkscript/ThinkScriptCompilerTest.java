/*
 * Compiles short inline scripts, runs them on bars built from given closes, and checks plot
 * values, line types, look-back bar counts and compile errors. Every case follows the same order:
 * compile, fail on errors, load bars into a mock core, create the instance, calculate, read plots.
 * Only the SimpleMovingAvg case compiles against the predefined collection.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.CoreApiImpl;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.LineType;
import com.fenvetro.tos.thinkscript.data.PlotImpl;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptCollectionImpl;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ThinkScriptCompilerTest {
    /**
     * An empty collection, so scripts compiled with it can call no predefined study.
     */
    private static final ScriptCollection NO_STUDIES = new ScriptCollectionImpl(Collections.emptyList());

    @Test
    void movingAverageOfCloseIsComputedOnEveryBar() throws Exception {
        // With closes 10, 12, 14, 20, 24 and length 3, bar 2 averages 10, 12, 14 to 12. Bar 3
        // averages 12, 14, 20 to 46/3, and bar 4 averages 14, 20, 24 to 58/3.
        ScriptPublicApi study = calculated("MovingAverage",
            "input length = 3;\nplot avg = Average(close, length);", 10, 12, 14, 20, 24);

        IBasePlot avg = study.providePlots().get(0);
        assertEquals("avg", avg.getName());
        assertTrue(Double.isNaN(avg.takeValue(1)), "two bars are too few for a 3-bar average");
        assertEquals(12.0, avg.takeValue(2), 1e-9);
        assertEquals(46.0 / 3, avg.takeValue(3), 1e-9);
        assertEquals(58.0 / 3, avg.takeValue(4), 1e-9);
    }

    @Test
    void namedPaintingStrategyConstantSetsThePlotsLineType() throws Exception {
        ScriptPublicApi study = calculated("Dots",
            "plot p = close;\np.SetPaintingStrategy(PaintingStrategy.POINTS);", 10, 12);

        assertEquals(LineType._POINTS, ((PlotImpl) study.providePlots().get(0)).getLineType());
    }

    @Test
    void crossesCalledAsAFunctionMarksTheBarsWhereCloseCrossesAbove() throws Exception {
        // Close crosses 11 upward from 10 to 12 at bar 1 and from 9 to 13 at bar 4. Bar 2 stays
        // above and bar 3 falls below, so both give 0.
        ScriptPublicApi study = calculated("CrossUp",
            "plot up = Crosses(close, 11, CrossingDirection.ABOVE);", 10, 12, 14, 9, 13);

        IBasePlot up = study.providePlots().get(0);
        assertEquals(1.0, up.takeValue(1));
        assertEquals(0.0, up.takeValue(2));
        assertEquals(0.0, up.takeValue(3));
        assertEquals(1.0, up.takeValue(4));
    }

    @Test
    void barNumberIndexedByOneIsThePreviousBarsNumber() throws Exception {
        // Bar numbers start at 1, so at index 2, which is bar number 3, the previous bar's number
        // is 2.
        IBasePlot n = calculated("PreviousBarNumber", "plot n = BarNumber()[1];", 10, 12, 14).providePlots().get(0);

        assertEquals(2.0, n.takeValue(2));
    }

    @Test
    void getValueWithANegativeOffsetWithinTheMaxOffsetReadsALaterBar() throws Exception {
        // A negative offset reads forward: at index 6, close 7, it gives the close of index 7,
        // which is 8. An offset of 1 is within the maximum of 5.
        IBasePlot next = calculated("NextClose", "plot next = GetValue(close, -1, 5);",
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12).providePlots().get(0);

        assertEquals(8.0, next.takeValue(6));
    }

    @Test
    void statementWithAMissingOperandIsReportedAsInvalid() {
        GenerationResult generated = ThinkScriptCompilingHelper.getClass("Broken",
            "input length = 3;\ndef avg = Average(close, length) +;\nplot doubled = avg * 2;",
            ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY, NO_STUDIES);

        assertTrue(generated.hasErrors());
        assertEquals(1, generated.getErrors().size());
        ScriptingException error = generated.getErrors().get(0);
        assertEquals("Invalid statement: def", error.getMessage());
        assertEquals(2, error.getTokens()[0].getBeginLine());
    }

    /**
     * A calculator subscribes as many past bars as a script looks back over; the bars a called
     * study looks back over (the nine of SimpleMovingAvg) count with those of the call (three
     * values summed).
     */
    @Test
    void barsACalledStudyLooksBackOverCountInTheBarsTheScriptNeeds() throws Exception {
        GenerationResult generated = ThinkScriptCompilingHelper.getClass("SumOfAverages",
            "plot sum = Sum(SimpleMovingAvg(), 3);", ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY,
            PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
        assertFalse(generated.hasErrors(), generated.getErrors().toString());
        CoreApiImpl core = new CoreApiImpl(StrategyConfiguration.MOCK);
        core.setData(TestUtil.createData(1, 2, 3), 0);
        ScriptPublicApi study = ThinkScriptCompilingHelper.createInstance(new MixedThinkScriptCalculator(core), generated);
        study.calculateScriptAndProfiles();

        // The nine-bar average needs 8 earlier bars and Sum over 3 values needs 2 more, giving 10
        // even though only three bars were loaded.
        assertEquals(8 + 2, study.getIPastOffsetLogic().getDesirableBarCount());
    }

    /** A condition of 0.5 is true, as in an if expression, so the then branch and its look-back count. */
    @Test
    void fractionalIfConditionTakesTheThenBranch() throws Exception {
        ScriptPublicApi study = calculated("Half",
            "input c = 0.5;\ndef x;\nif c then {\n    x = close[2];\n} else {\n    x = 0;\n}\nplot p = x;",
            10, 12, 14, 16);

        // A condition of 0.5 counts as true, so at index 3 x is close[2], the 12 at index 1. The
        // then branch's look-back of 2 becomes the bar count.
        assertEquals(12.0, study.providePlots().get(0).takeValue(3));
        assertEquals(2, study.getIPastOffsetLogic().getDesirableBarCount());
    }

    @Test
    void variableAssignedInBothBranchesKeepsTheValueOfTheBranchTaken() throws Exception {
        ScriptPublicApi study = calculated("Branches",
            "def x;\nif close > 11 then {\n    x = close * 2;\n} else {\n    x = low;\n}\nplot p = x;",
            10, 12);

        IBasePlot p = study.providePlots().get(0);
        // At index 0 the close of 10 is not above 11, so x takes the bar's low, 10 here. At index
        // 1 the close of 12 is above 11, giving 24.
        assertEquals(10.0, p.takeValue(0));
        assertEquals(24.0, p.takeValue(1));
    }

    /** The script compiled without errors and calculated on bars of the closes. */
    private static ScriptPublicApi calculated(String name, String code, double... closes) throws Exception {
        GenerationResult generated = ThinkScriptCompilingHelper.getClass(name, code,
            ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY, NO_STUDIES);
        assertFalse(generated.hasErrors(), generated.getErrors().toString());
        CoreApiImpl core = new CoreApiImpl(StrategyConfiguration.MOCK);
        core.setData(TestUtil.createData(closes), 0);
        ScriptPublicApi study = ThinkScriptCompilingHelper.createInstance(new MixedThinkScriptCalculator(core), generated);
        study.calculateScriptAndProfiles();
        return study;
    }
}
