package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.DataSourceHost;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.runtime.CalculationContext;

import org.jetbrains.annotations.NotNull;

/**
 * This is the base class for holders whose values are taken through an index shifter.
 */
public abstract class ShifterHolder implements IShifterHolder {
    private static final Logging log = Logging.getLogging(ShifterHolder.class);

    @NotNull
    protected final DataSourceHost host;

    @NotNull
    protected final ExpressionState state;

    @NotNull
    protected final String name;

    private final CalculationContext calculationContext;

    protected ShifterHolder(
        @NotNull DataSourceHost host,
        @NotNull ExpressionState state,
        @NotNull String name)
    {
        // The null checks below throw before the constructor completes, so an instance never holds
        // a null host, state or name.
        this.host = host;
        this.state = state;
        if (host == null) {
            throw new NullPointerException("host");
        }
        if (state == null) {
            throw new NullPointerException("state");
        }
        if (name == null) {
            throw new NullPointerException("name");
        }
        this.name = name;
        // The context is taken from the host once, so interruption and expression state go through
        // this one context.
        calculationContext = host.getCalculationContext();
    }

    /**
     * Updates the shifter and aggregation context of the current state.
     */
    @Override
    public void setIndexShifter(IndexShifter shifter, ExpressionState.AggregationContext aggregationContext) {
        state.updateShifter(shifter, aggregationContext);
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//                                               To Override 
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected abstract double takeShiftedValue(int curBar, int offset, int secondaryIndex) throws ThinkScriptArgumentException;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//                                             Implementation 
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final double takeValue2(int curBar, int offset) throws ThinkScriptArgumentException {
        // Checked before any work so an interrupted calculation stops at the next value access.
        if (calculationContext.isInterrupted()) {
            throw new ThinkScriptInterruptionException("takeValue2 failed due to interruption");
        }
        // An invalid shifter gives NaN before the context's expression state is touched.
        if (state.shifter.isInvalid()) return Double.NaN;
        // Makes this state current and returns the caller's state; the finally block restores it
        // so the caller sees its own state again.
        ExpressionState prevState = calculationContext.updateExpressionState(state);
        // Kept so that a context change made by nested calls during takeValue can be detected.
        ExpressionState.AggregationContext contextBeforeCalculation = state.context;
        try {
            double value;
            // Top level or a context switch folds the offset into the bar first, e.g. curBar 10
            // and offset 2 reach the shifter as (12, 0). Otherwise the shifter gets (10, 2).
            if (prevState == null || isStateSwitchedFromPrimaryToSecondary(prevState, state)) {
                // If script was run from primary context we need to shift index before calculate value
                value = takeValue(curBar + offset, 0);
            } else {
                // This is recursive call, so we shift index at the end of the value takes.
                value = takeValue(curBar, offset);
            }
            // A nested call pushes the context it ended in back to the caller's state, unless the
            // caller was already PRIMARY.
            if (prevState != null && prevState.context != ExpressionState.AggregationContext.PRIMARY) {
                // This is recursive call and current context wasn't PRIMARY,
                // so we update previous state to be up to date.
                if (state.context == ExpressionState.AggregationContext.PRIMARY) {
                    // We called PrimaryPlot/Fundamental from secondary context
                    prevState.context = ExpressionState.AggregationContext.PRIMARY;
                    // After reading primary data the caller's index is used without shifting.
                    prevState.shifter = IndexShifter.DO_NOTHING;
                } else if ((state.context == ExpressionState.AggregationContext.SECONDARY_BY_PERIOD ||
                    state.context == ExpressionState.AggregationContext.SECONDARY_BY_SYMBOL) &&
                    prevState.context == ExpressionState.AggregationContext.UNDEFINED)
                {
                    // We didn't have any secondary context before but here we call SecondaryPlot/Fundamental with period/symbol
                    prevState.context = state.context;
                    // The caller adopts both the secondary context and the shifter that goes with
                    // it.
                    prevState.shifter = state.shifter;
                } 
            }

            // State after calculation doesn't match with state
            // before the calculation, that means we have recursive invocation...
            if (contextBeforeCalculation != state.context) {
                // We had recursive invocation(s), that already changed datasources.
                // We need to clear resettable caches and do calculation again for current index.
                clear();
                // The branch is chosen again because the context has changed since the first pass.
                if (prevState == null || isStateSwitchedFromPrimaryToSecondary(prevState, state)) {
                    // If script was run from primary context we need to shift index before calculate value
                    value = takeValue(curBar + offset, 0);
                } else {
                    // This is recursive call, so we shift index at the end of the value takes.
                    value = takeValue(curBar, offset);
                }
            }

            return value;
        } finally {
            // Restored even when takeValue throws, so an exception never leaves this state
            // current.
            calculationContext.updateExpressionState(prevState);
        }
    }

    /**
     * Drops cached values; called before a value is recomputed after a context change.
     */
    public abstract void clear();

    /**
     *
     * @return true if we call primary hierarchy of invocations of ShifterHolder from secondary.
     *         For example if current context is PRIMARY or we switch context from secondary to primary
     */
    public static boolean isStateSwitchedFromPrimaryToSecondary(ExpressionState prevState, ExpressionState currentState) {
        // True when the current context is PRIMARY, or when both contexts are defined and differ.
        // Example: SECONDARY_BY_PERIOD to SECONDARY_BY_SYMBOL gives true, and UNDEFINED to either
        // secondary context gives false.
        return currentState.context == ExpressionState.AggregationContext.PRIMARY
                || (prevState != null && prevState.context != ExpressionState.AggregationContext.UNDEFINED &&
                currentState.context != ExpressionState.AggregationContext.UNDEFINED &&
                prevState.context != currentState.context);
    }

    private double takeValue(int curBar, int offset) throws ThinkScriptArgumentException {
        int secondaryIndex = state.shifter.getSecondaryIndex(curBar, offset);

        // MIN_VALUE from the shifter means no matching bar, so the subclass is never asked.
        if (secondaryIndex == Integer.MIN_VALUE) return Double.NaN;

        return takeShiftedValue(curBar, offset, secondaryIndex);
    }
}
