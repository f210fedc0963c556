package com.fenvetro.tos.data;

/**
 * The instrument dependency state.
 */
public enum InstrumentDependencyState {
    ATTACHED,
    DETACHED;

    /**
     * Convenience method to check whether the instrument is attached or not.
     */
    public boolean instrumentAttached() {
        return this == ATTACHED;
    }

    /**
     * Maps {@code true} to ATTACHED and {@code false} to DETACHED.
     */
    public static InstrumentDependencyState fromBoolean(boolean isEnabled) {
        // fromBoolean(x).instrumentAttached() always equals x.
        return isEnabled ? ATTACHED : DETACHED;
    }

}
