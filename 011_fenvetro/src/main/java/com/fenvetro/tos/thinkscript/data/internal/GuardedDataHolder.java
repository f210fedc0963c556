/*
 * Wraps one named data holder of a script so that every read first checks the script's state. An
 * interrupted script throws. A runtime error already recorded on the script short-circuits the
 * read. Indices before the first visible bar, or past the last real bar plus the right expansion,
 * yield NaN. A read past the last calculated index first runs calculator.calculateAll(). The
 * constructor chosen fixes how argument errors end: the four-argument form rethrows them, and the
 * five-argument form returns a fixed value instead.
 */
package com.fenvetro.tos.thinkscript.data.internal;

import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.INamedDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;

public class GuardedDataHolder implements INamedDataHolder {

    private final ThinkScriptCalculator calculator;
    private final String name;
    private final IDataHolder data;
    private final ThinkScriptBase script;
    /**
     * Decides whether processException returns exceptionsValue or rethrows, and cannot change
     * after construction.
     */
    private final boolean muteExceptions;
    private final double exceptionsValue;

    public GuardedDataHolder(ThinkScriptCalculator calculator, ThinkScriptBase script, String name,
                             IDataHolder dataHolder) {
        this.calculator = calculator;
        this.name = name;
        this.data = dataHolder;
        this.script = script;
        this.muteExceptions = false;
        // NaN here is never returned, because muteExceptions is false and processException
        // rethrows.
        this.exceptionsValue = Double.NaN;
    }

    /**
     * errorValue is returned for every argument error, including one recorded on the script by an
     * earlier read.
     */
    public GuardedDataHolder(ThinkScriptCalculator calculator, ThinkScriptBase script, String name,
                             IDataHolder dataHolder, double errorValue) {
        this.name = name;
        this.data = dataHolder;
        this.script = script;
        this.calculator = calculator;
        this.muteExceptions = true;
        this.exceptionsValue = errorValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double takeValue(int aIndex) throws ThinkScriptArgumentException {
        if (script.isInterrupted())
            throw new ThinkScriptInterruptionException("Script has been interrupted");
        // The error was recorded on the shared script, for example by handleRuntimeError below.
        // Later reads through any wrapper of this script then fail the same way without touching
        // the data.
        if (script.hasRuntimeErrors()) {
            return processException(script.getRuntimeError());
        }

        int firstVisible = script.getFirstVisibleBar();
        int lastCalculatedIndex = script.takeLastCalculatedIndex();
        ScriptDataAccessApi scriptDataAccessApi = script.getScriptDataAccessApi();
        int lastRealIndex = scriptDataAccessApi.getLastRealIndex();
        int expansion = script.getScriptCoreApi().getRightExpansion();
        // Right expansion is a part of the chart of [scripts.dataLength] length after [lastRealIndex] inclusive.
        // We need to include this part to calculation.
        if (aIndex < firstVisible) {
            return Double.NaN;
        }

        // every index more that last available
        if (aIndex > lastRealIndex + expansion) {
            // With lastRealIndex 99 and expansion 10, index 109 is still read, and index 110 ends
            // here.
            return Double.NaN;
        }

        // if script was not calculated for this indexes we should calculate it here
        if (lastCalculatedIndex < aIndex) {
            // Recalculation goes through the calculator, so a script it does not hold is treated
            // as a caller error rather than being read uncalculated.
            if (!calculator.hasScript(script)) {
                throw new IllegalStateException("Script has to be added into script calculator for " +
                    "recalculation.");
            }
            calculator.calculateAll();
            // The calculation may itself record an error on the script, so it is checked again
            // before the data is read.
            if (script.hasRuntimeErrors()) {
                return processException(script.getRuntimeError());
            }
        }

        try {
            return data.takeValue(aIndex);
        } catch (ThinkScriptArgumentException e) {
            // Recording the error on the script makes later takeValue calls return through the
            // early hasRuntimeErrors branch.
            script.handleRuntimeError(aIndex, e);
            return processException(e);
        }
    }

    private double processException(ThinkScriptArgumentException e) throws ThinkScriptArgumentException {
        if (muteExceptions)
            return exceptionsValue;
        throw e;
    }

    @Override
    public double takeValue2(int aIndex, int aOffset) throws ThinkScriptArgumentException {
        // Only the current bar can be read through this wrapper, so any non-zero offset is
        // rejected before any script checks run.
        if (aOffset != 0) {
            throw new IllegalArgumentException("Offset != 0 is not supported.");
        }
        return takeValue(aIndex);
    }
}
