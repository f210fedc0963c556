package com.fenvetro.margining.kit.span.splitallocation;

import java.io.Serializable;

/**
 * ICE Europe splits some contracts for margin: a position in the original contract counts as the
 * delta fraction of a position in the mapped one.
 */
public final class ICESpanSplitAllocationRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ICESpanSplitAllocationPosition originalPosition;
    private final ICESpanSplitAllocationPosition mappedPosition;
    private final double delta;

    public ICESpanSplitAllocationRecord(ICESpanSplitAllocationPosition originalPosition,
        ICESpanSplitAllocationPosition mappedPosition, double delta)
    {
        this.originalPosition = originalPosition;
        this.mappedPosition = mappedPosition;
        this.delta = delta;
    }

    public ICESpanSplitAllocationPosition getOriginalPosition() {
        return originalPosition;
    }

    public ICESpanSplitAllocationPosition getMappedPosition() {
        return mappedPosition;
    }

    public double getDelta() {
        return delta;
    }
}
