package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.ExpressionState;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Key identifying an expression state; keys are compared by identity.
 * Carries the predefined aggregation context of the state.
 */
public class ExpressionStateKey implements Serializable {

    /**
     * Marker key for invalid scripts; it is not expected when expression states are created.
     */
    public static final ExpressionStateKey STATE_FOR_INVALID_SCRIPT = new ExpressionStateKey();

    private static final long serialVersionUID = -3294890666712256899L;

    /**
     * A new key defaults to UNDEFINED, so it produces createUndefinedExpressionState.
     */
    private ExpressionState.AggregationContext predefinedContext = ExpressionState.AggregationContext.UNDEFINED;

    /**
     * Creates a new key with the same predefined context as the provided key.
     *
     * @param key the key to copy
     * @return the new key
     */
    @NotNull
    public static ExpressionStateKey createCopy(@NotNull ExpressionStateKey key) {
        // Only the context is copied; because keys compare by identity, the copy is a distinct
        // key.
        ExpressionStateKey key2 = new ExpressionStateKey();
        key2.setPredefinedContext(key.getPredefinedContext());
        return key2;
    }

    public ExpressionState.AggregationContext getPredefinedContext() {
        return predefinedContext;
    }

    public void setPredefinedContext(ExpressionState.AggregationContext predefinedContext) {
        this.predefinedContext = predefinedContext;
    }
}
