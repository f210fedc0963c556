package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.IndexShifter;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the index shifter and aggregation context of one named expression. The context given at
 * construction is remembered as the default.
 */
public class ExpressionState {
    private final String name;
    @NotNull
    public IndexShifter shifter = IndexShifter.DO_NOTHING;
    // current aggregation context of the expression
    public AggregationContext context;

    // context restored when the shifter is updated with an UNDEFINED context
    private final AggregationContext defaultContext;

    public ExpressionState(@NotNull String name, AggregationContext context) {
        this.name = name;
        this.context = context;
        this.defaultContext = context;
    }

    public static ExpressionState createUndefinedExpressionState(@NotNull String name){
        return new ExpressionState(name, AggregationContext.UNDEFINED);
    }

    public static ExpressionState createPrimaryExpressionState(@NotNull String name) {
        return new ExpressionState(name, AggregationContext.PRIMARY);
    }

    @Override
    public String toString() {
        return "ExpressionState{" +
            "name='" + name + '\'' +
            '}';
    }

    /**
     * An UNDEFINED context restores the constructor's context instead of being stored. For
     * createUndefinedExpressionState that default is itself UNDEFINED.
     */
    public void updateShifter(@NotNull IndexShifter shifter, AggregationContext context) {
        this.shifter = shifter;
        if (context == AggregationContext.UNDEFINED) {
            this.context = defaultContext;
        } else {
            this.context = context;
        }
    }

    /**
     * Aggregation context of an expression, used to index or reset the correct data holder.
     * <br> PRIMARY treats data as primary one.
     * <br> SECONDARY_BY_PERIOD aggregates bars to other bars.
     * <br> SECONDARY_BY_SYMBOL aggregates whole symbols to bars.
     */
    public enum AggregationContext {
        PRIMARY,
        SECONDARY_BY_PERIOD,
        SECONDARY_BY_SYMBOL,
        /**
         * Passed to updateShifter to mean "fall back to the default context".
         */
        UNDEFINED
    }
}
