/*
 * Collects, through IContextImpl callbacks, the keys of unary operations whose operand is a
 * numeric literal, and computes their constant results into the caller-supplied constantValues
 * map. beforeUnary registers each unary key that has a non-null unary together with its operator
 * token. onNumber folds a literal whose parent is such a registered BEFORE_UNARY key.
 * addAfterUnary then replaces the folded value with a true/false test result when a boolean token
 * is present. Both maps are owned by the caller and filled in place, so the caller reads them
 * after processing.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Map;

/**
 * Locates unary expressions that actually evaluate to constants and maps them to the values.
 */
public class UnaryOperationsFinder extends IContextImpl {
    private static final Logging log = Logging.getLogging(UnaryOperationsFinder.class);
    /**
     * Operator token per unary key; a key is added only by beforeUnary, and only when its unary is
     * non-null.
     */
    protected final Map<ActionKey, Token> unaryExpressions;
    /**
     * Folded constant per unary key; a key appears here only after a literal that is its direct
     * operand has been seen.
     */
    protected final Map<ActionKey, Double> constantValues;

    static {
        log.configureDebugEnabled(false);
    }

    public UnaryOperationsFinder(Map<ActionKey, Token> unaryExpressions,
                                 Map<ActionKey, Double> constantValues) {
        this.unaryExpressions = unaryExpressions;
        this.constantValues = constantValues;
    }

    @Override
    public void beforeUnary(Token token, IContext.Unary unary, ActionKey key) {
        if (unary == null)
            return; // we can skip this
        if (log.debugEnabled()) log.debug("identifying unary expression " + key + " for " + token);
        unaryExpressions.put(key, token);
    }

    /**
     * Rejects a parent that is null, is not a BEFORE_UNARY key, or was never registered by
     * beforeUnary.
     */
    private boolean badParent(ActionKey parent) {
        return parent == null || parent.getType() != ActionKey.Type.BEFORE_UNARY || !unaryExpressions.containsKey(parent);
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        ActionKey parent = key.getParent();
        if (badParent(parent))
            return; // we are only interested in constants that are direct operands of unary operations
        Token parentToken = unaryExpressions.get(parent);
        if (parentToken == null) return;
        int parentKind = parentToken.getKind();
        // token kind 67 negates the value, kinds 37 and 6 apply logical not
        if (parentKind == 67) {
            value = -value;
        } else if (parentKind == 37 || parentKind == 6) {
            value = InternalFunctions.not(value);
        }
        // The value is stored under the unary's key rather than the number's, so addAfterUnary can
        // find it through its own key's parent; a token kind other than the three listed stores
        // the literal unchanged.
        constantValues.put(parent, value);
    }

    @Override
    public void addAfterUnary(IContext.Unary unary, Token isToken, Token booleanToken, ActionKey key) {
        ActionKey parent = key.getParent();
        // Without a boolean token, or when no operand was folded for this unary, the map is left
        // as it is.
        if (unary == null || booleanToken == null || !constantValues.containsKey(parent)) {
            return;
        }
        Double value = constantValues.get(parent);
        if (value == null) throw new IllegalStateException("unmatched argument for unary operation");
        boolean boolValue = InternalFunctions.double2boolean(value);
        boolean expectedBoolValue = unary == IContext.Unary.IS_TRUE;
        // E.g. IS_TRUE over a value that double2boolean reads as true stores boolean2double(true),
        // while any other unary over that same value stores boolean2double(false).
        constantValues.put(parent, InternalFunctions.boolean2double(boolValue == expectedBoolValue));
    }
}
