package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

/**
 * Implementation of the {@link AbstractDataSource abstract data source} for thinkScript's rec variable (additional variable, like are not defined in plot).
 * Supports lazy calculation and self-referencing
 */
public abstract class RecDataSource extends FunctionDataSource {
    public static final String SELF_ASSIGN_MESSAGE = LocalizerHook.getString_u("toschart.thinkscript.RecDataSource.SelfAssignMessage",
        "Trying to self-assign a non-initialized rec: %s.");
    public static final Class[] INNER_PARAMETERS = new Class[]{DataSourceHost.class, ExpressionState.class, String.class, String.class, double.class};

    private double initValue = Double.NaN; // Initial value of the Rec
    /**
     * MIN_VALUE means the start index has not yet been fetched from the host; clear and reset
     * restore it.
     */
    private int recStartingIndex = Integer.MIN_VALUE;
    private boolean isPrecalculating; // Are we in a rec precalculation process?
    /**
     * MAX_VALUE means no rec calculation is in progress.
     */
    private int assigningBar = Integer.MAX_VALUE; // Bar number up to which this rec is currently being calculated.

    /**
     * Constructs a {@link RecDataSource} with the specified parameters.
     *
     * @param host The data source host.
     * @param state The script expression state.
     * @param name The name identifier for this data source.
     * @param fieldName The field name for this data source.
     * @param initValue The initial value for the data source.
     */
    protected RecDataSource(DataSourceHost host, ExpressionState state, String name, String fieldName, double initValue) {
        super(host, state, name, fieldName);
        this.initValue = initValue;
    }

    /**
     * MIN_VALUE means nothing is precalculated yet.
     */
    private int rightPrecalculatedBorder = Integer.MIN_VALUE; // The upper limit on calculated defaultDataSource values.
     /* Purpose: prevent doing repetitive loops in precalculateValues procedure.
     (Otherwise, we may get a huge redundancy in some kind of complicated paddings.) */


    @Override
    protected double takeShiftedValue(int curBar, int offset, int shiftedIndex) throws ThinkScriptArgumentException {
        if (recStartingIndex == Integer.MIN_VALUE) {
            recStartingIndex = host.getRecStartingIndex(getName());
        }
        int shiftedRecStartingIndex = state.shifter.getSecondaryIndex(recStartingIndex);
        // If the start bar has no secondary index, the host's first calculation bar is used
        // instead.
        if (shiftedRecStartingIndex == Integer.MIN_VALUE) shiftedRecStartingIndex = host.getFirstCalculationBar();
        // Bars before the rec starts always yield initValue and never touch the cache.
        if (shiftedRecStartingIndex > shiftedIndex) return initValue;
        double result = cache.takeValue(shiftedIndex);
        if (result == -3.000023917E07) { // result is taken from cache and it is not already calculated
            result = calculateRecValue(curBar, offset, shiftedIndex);
            // The value is cached only when (curBar, offset) maps to a secondary index; otherwise
            // it is computed again on the next request.
            int secondaryIndex = state.shifter.getSecondaryIndex(curBar, offset);
            if (secondaryIndex != Integer.MIN_VALUE) {
                cache.assignValue(secondaryIndex, result);
            }
        }
        return result;
    }

    private double calculateRecValue(int index, int offset, int shiftedIndex) throws ThinkScriptArgumentException {
        /*
           If currentBar >= assigningBar then we know statically that the script is self-assigning,
           that is obviously a mistake.
         */
        if (assigningBar <= shiftedIndex) {
            // State is reset before throwing, so the next calculation does not start in an
            // assigning state.
            assigningBar = Integer.MAX_VALUE;
            isPrecalculating = false;
            throw new ThinkScriptArgumentException(String.format(SELF_ASSIGN_MESSAGE, name));
        }

        /* The rec is being assigned at the time: calculate the earlier values first. */
        if (assigningBar != Integer.MAX_VALUE && !isPrecalculating) {
            // Earlier bars are filled first, so the recursion in doCalc reads cached values
            // instead of descending bar by bar.
            precalculateValues(index, offset, shiftedIndex);
        }
        // The outer assigning bar is saved and restored, so a nested calculation for an earlier
        // bar does not change what the caller sees.
        int inAssigningBar = assigningBar;
        double result;
        if (isPrimaryAggregation()) { // primary aggregation
            // In primary aggregation the assigning bar is the absolute bar index + offset, and
            // doCalc gets offset 0.
            assigningBar = index + offset;
            result = doCalc(assigningBar, 0);
        } else { // secondary aggregation
            int secondaryIndex = state.shifter.getSecondaryIndex(index, offset);
            if (secondaryIndex == Integer.MIN_VALUE) secondaryIndex = index;
            assigningBar = secondaryIndex;
            result = doCalc(index, offset);
        }
        assigningBar = inAssigningBar;
        return result;
    }

    private void precalculateValues(int currentIndex, int offset, int shiftedIndex) throws ThinkScriptArgumentException {
        isPrecalculating = true; // to prevent recursion
        try {
            if (isPrimaryAggregation()) { // primary aggregation
                // Starts after the later of rec start and the last precalculated bar. Example:
                // start 10, nothing precalculated, gives leftBorder 9, then bar 10 and then 11
                // onward.
                int leftBorder = Math.max(recStartingIndex - 1, rightPrecalculatedBorder);
                takeValue2(leftBorder + 1, 0); // Optimization:
                //   This keeps us from a quadratic complexity scenario in
                //   val rec = 1 + rec[0];
                //   plot aaa = rec + rec[1000];
                //  (Just imagine that the second line leads to recursively calling precalculateValues recStartingIndex times.)

                if (! isPrimaryAggregation()) {
                    // If the aggregation type has changed after taking a value, then any further precalculations are redundant.
                    isPrecalculating = false;
                    return;
                }

                // Stops before currentIndex + offset, because the caller computes that bar itself.
                for (int i = leftBorder + 2; i< currentIndex + offset; i++) {
                    takeShiftedValue(i, 0, i); // At this point, recStartingIndex is behind us,
                }
                // So the valid range is from recStartingIndex to maxIndex - 1, which gives the following rightPrecalculatedBorder:
                rightPrecalculatedBorder = currentIndex + offset - 1;
            } else { // secondary aggregation
                int secondaryIndexForRecStartingIndex  = state.shifter.getSecondaryIndex(recStartingIndex - 1);
                int leftBorder;
                if (secondaryIndexForRecStartingIndex != Integer.MIN_VALUE) {
                    leftBorder = Math.max(secondaryIndexForRecStartingIndex, rightPrecalculatedBorder);
                } else {
                    leftBorder = host.getFirstCalculationBar();
                }
                // Walks the offsets from offset-(shiftedIndex-leftBorder-1) up to offset-1.
                // Example: shiftedIndex 20 and leftBorder 15 give offset-4 to offset-1.
                for (int i = shiftedIndex - leftBorder - 1; i > 0; i--) {
                    takeValue2(currentIndex, offset - i);
                }
                rightPrecalculatedBorder = shiftedIndex - 1;
            }
        } finally {
            // Cleared even on exception, so later calls can precalculate again.
            isPrecalculating = false;
        }
    }

    private boolean isPrimaryAggregation() {
        // SECONDARY_BY_SYMBOL is indexed by bar like the primary context.
        return state.context == ExpressionState.AggregationContext.PRIMARY || state.context == ExpressionState.AggregationContext.SECONDARY_BY_SYMBOL;
    }

    @Override
    public void clear() {
        super.clear();
        recStartingIndex = Integer.MIN_VALUE;
        assigningBar = Integer.MAX_VALUE;
        rightPrecalculatedBorder = Integer.MIN_VALUE;
        isPrecalculating = false;
    }

    @Override
    public void reset(int from) {
        super.reset(from);
        recStartingIndex = Integer.MIN_VALUE;
        assigningBar = Integer.MAX_VALUE;
        isPrecalculating = false;
        // A reset from bar 0 or earlier discards everything precalculated.
        if (from <= 0) {
            rightPrecalculatedBorder = Integer.MIN_VALUE;
        } else if (isPrimaryAggregation()) {
            // Keeps only bars below from. Example: from 50 with border 80 gives 49.
            if (from < rightPrecalculatedBorder) rightPrecalculatedBorder = from - 1;
        } else {
            if (!state.shifter.isInvalid()) {
                int secondaryIndex = state.shifter.getSecondaryIndex(from);
                if (secondaryIndex != Integer.MIN_VALUE && secondaryIndex < rightPrecalculatedBorder) {
                    rightPrecalculatedBorder = secondaryIndex - 1;
                }
            } else {
                // Without a valid shifter the border cannot be mapped, so all precalculated state
                // is dropped.
                rightPrecalculatedBorder = Integer.MIN_VALUE;
            }
        }

    }

    @Override
    public abstract double doCalc(int curBar, int offset);
}
