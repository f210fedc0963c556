/*
 * Runs ThinkScript fold loops. The bounds are read and checked, then an index variable and a
 * shared accumulator are driven through the range, evaluating the body each step. Two limits guard
 * the work. One caps a single large fold by the data size. The other caps the total fold
 * iterations run for one bar index, counted in a per-index holder that clear and reset empty.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.FastValueHolder;
import com.fenvetro.tos.thinkscript.ThinkScriptResetSupport;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;

public class FoldingRuntimeSupport implements ThinkScriptResetSupport {
    private static final String TOO_MANY_ITERATIONS_IN_FOLDING = LocalizerHook.getString_u(
        "toschart.thinkscript.data.FoldingRuntimeSupport.TooManyIterationsInFolding", "Too many iterations in folding: %d");
    private static final String TOO_MANY_ITERATIONS_PER_BAR = LocalizerHook.getString_u(
        "toschart.thinkscript.data.FoldingRuntimeSupport.TooManyIterationsPerBar", "Too many iterations per bar.");
    private static final String INTEGER_FROM_IS_EXPECTED = LocalizerHook.getString_u(
        "toschart.thinkscript.data.FoldingRuntimeSupport.IntegerFromIsExpected", "Folding: integer 'from' is expected. %f");
    private static final String INTEGER_TO_IS_EXPECTED = LocalizerHook.getString_u(
        "toschart.thinkscript.data.FoldingRuntimeSupport.IntegerToIsExpected", "Folding: integer 'to' is expected. %f");
    private static final String FROM_CANNOT_BE_GREATER_THAN_TO = LocalizerHook.getString_u(
        "toschart.thinkscript.data.FoldingRuntimeSupport.FromCannotBeGreaterThanTo", "Folding: 'from' cannot be greater than 'to': %1$d > %2$d.");

    /**
     * Total iterations allowed for one cur_bar + variable_id index, summed across every fold
     * evaluated there until a reset.
     */
    private static final int PER_BAR_FOLDING_LIMIT = 45000;
    /**
     * Folds with at most this many iterations skip the data-size check entirely.
     */
    private static final int PER_FOLDING_LIMIT = 1000;

    // folding iteration counter per bar
    private final FastValueHolder foldingIterationsPerBar = new FastValueHolder(0.0);

    /**
     * Returns the final accumulator value. The caller's accumulator and index variable get their
     * previous values back afterwards, so nested or repeated folds do not disturb each other's
     * state.
     */
    public double runFolding(int cur_bar, int variable_id,
                             IDataHolder from,
                             IDataHolder to,
                             IDataHolder accumulatorInitial,
                             IDataHolder whileCondition,
                             IDataHolder expression,
                             MutableIntegerWithFlag indexVariable,
                             MutableDouble accumulator,
                             ScriptDataAccessApi dataAccessApi) throws ThinkScriptArgumentException
    {

        // read the bounds
        double dFrom = from.takeValue2(cur_bar, variable_id);
        double dTo = to.takeValue2(cur_bar, variable_id);


        // The casts truncate, so the equality checks below reject any fractional bound, for
        // example 2.5 becomes 2 and 2 != 2.5; NaN casts to 0 and also fails the check.
        int iFrom = (int) dFrom;
        int iTo = (int) dTo;

        if (iFrom != dFrom) {
            throw new ThinkScriptArgumentException(String.format(INTEGER_FROM_IS_EXPECTED, dFrom));
        }

        if (iTo != dTo) {
            throw new ThinkScriptArgumentException(String.format(INTEGER_TO_IS_EXPECTED, dTo));
        }

        // Equal bounds are allowed and give zero iterations, and the result is then the initial
        // accumulator value.
        if (iFrom > iTo) {
            throw new ThinkScriptArgumentException(String.format(FROM_CANNOT_BE_GREATER_THAN_TO, iFrom, iTo));
        }

        // The upper bound is exclusive: from 2 to 5 runs i = 2, 3, 4, so the count is 3. The
        // limits are charged this full count even if the while condition later stops the loop
        // early.
        int iterationCount = iTo - iFrom;
        // check iteration count against the data size
        limitFoldingIterations(iterationCount, dataAccessApi);
        // check count of iterations for such bar
        limitIterationsPerBar(cur_bar, variable_id, iterationCount);

        // Saved so the accumulator can be handed back unchanged to whatever enclosing evaluation
        // was using it.
        double oldAccumulatorValue = accumulator.get();

        // initialize accumulator using 'initial' argument for folding
        double currentAccumulatorValue = accumulatorInitial.takeValue2(cur_bar, variable_id);

        accumulator.set(currentAccumulatorValue);

        // The index variable may already belong to an enclosing fold, so both its flag and its
        // value are saved for restoring.
        boolean lastIndexIsDefined = indexVariable.isDefined();
        int lastIndexValue = lastIndexIsDefined ? indexVariable.get() : 0;

        // folding loop
        try {
            indexVariable.setDefined(true);
            for (int i = iFrom; i < iTo; i++) {
                indexVariable.set(i);
                // The index is set before the condition is checked, so the condition sees the
                // current i; stopping here leaves the accumulator at the previous step's result.
                if (whileCondition != null && !InternalFunctions.double2boolean(whileCondition.takeValue2(cur_bar, variable_id))) {
                    break;
                }
                currentAccumulatorValue = expression.takeValue2(cur_bar, variable_id);
                // Storing each result makes it the current accumulator value before the next step
                // is evaluated.
                accumulator.set(currentAccumulatorValue);
            }
        } finally {
            // Done in finally so the index variable is restored even when the body or condition
            // throws.
            indexVariable.setDefined(lastIndexIsDefined);
            indexVariable.set(lastIndexValue);
        }

        double resultAccumulatorValue = accumulator.get();

        // restore the previous accumulator value
        accumulator.set(oldAccumulatorValue);

        return resultAccumulatorValue;
    }

    private void limitIterationsPerBar(int cur_bar, int variable_id, int iterationCount) throws ThinkScriptArgumentException {
        int idx = cur_bar + variable_id;
        // The counter is stored before the limit check, so the total that exceeds the limit stays
        // recorded. For example, two 30000-iteration folds on one index reach 30000 and then
        // 60000, and the second one throws.
        double iterationsNumber = foldingIterationsPerBar.takeValue(idx) + iterationCount;
        foldingIterationsPerBar.assignValue(idx, iterationsNumber);

        if (iterationsNumber > PER_BAR_FOLDING_LIMIT) {
            throw new ThinkScriptArgumentException(TOO_MANY_ITERATIONS_PER_BAR);
        }
    }

    private static void limitFoldingIterations(int iterationCount, ScriptDataAccessApi dataAccessApi)
        throws ThinkScriptArgumentException
    {
        // Large foldings may not exceed twice the total number of bars.
        if (iterationCount > PER_FOLDING_LIMIT) {
            // Allows up to twice the visible data amount plus historical bars. For example, 500
            // data bars and no history give a cap of 1000, so a 1200-iteration fold fails, while
            // folds of up to 1000 iterations always pass.
            int count = dataAccessApi.getDataAmount() + dataAccessApi.getHistoricalBarsCount();
            if (iterationCount > count * 2) {
                throw new ThinkScriptArgumentException(String.format(TOO_MANY_ITERATIONS_IN_FOLDING, iterationCount));
            }
        }
    }


    @Override
    public void clear() {
        // Drops the per-bar counters for all indexes.
        foldingIterationsPerBar.reset();
    }

    @Override
    public void reset(int bar) {
        // Clears the counter for the given bar so it can be counted again from zero.
        foldingIterationsPerBar.reset(bar);
    }
}
