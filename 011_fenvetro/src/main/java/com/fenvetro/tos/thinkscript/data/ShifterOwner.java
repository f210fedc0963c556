package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.ExpressionState;

/**
 * Implemented by holders whose index mapping is assigned from outside.
 */
public interface ShifterOwner {
    /**
     * Assigns the index shifter to this holder.
     */
    void setIndexShifter(IndexShifter shifter, ExpressionState.AggregationContext aggregationContext);
}
