/*
 * Traversal callback base that prunes a caller-supplied set of candidate plain expressions. Each
 * callback maps the record's key to an enclosing expression through getInterestingParent, and a
 * null result means the record is ignored. A function call, variable access or unary operator
 * inside an expression removes that expression from plainExpressions. Numbers are recorded per
 * expression in constantCondition.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Map;
import java.util.Set;

public abstract class PlainExpressionFinder extends IContextImpl {
    private final static Logging log = Logging.getLogging(PlainExpressionFinder.class);

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Gathers operators, unary operators, etc from plain expressions,
     * note that some of those elements can appear in not plain
     * expression, that's why we're check that whole expressions are plain
     * and then only filter inner elements
     */
    protected final Set<ActionKey> plainExpressions;
    private final Map<ActionKey, Double> constantCondition;

    protected PlainExpressionFinder(Set<ActionKey> plainExpressions, Map<ActionKey, Double> constantCondition) {
        this.plainExpressions = plainExpressions;
        this.constantCondition = constantCondition;
    }

    /**
     * Returns the enclosing expression key a record belongs to, or null when the record lies
     * outside any expression of interest.
     */
    abstract ActionKey getInterestingParent(ActionKey key);

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        markNotPlain(key, "function call", functionNameToken);
    }

    private void markNotPlain(ActionKey key, String msg, Token token) {
        final ActionKey k = getInterestingParent(key);
        if (k != null) {
            // remove returns false when the expression was already removed or was never a
            // candidate; the result is only logged.
            final boolean removed = plainExpressions.remove(k);
            if (log.debugEnabled()) {
                log.debug("Not plain: " + msg + " " + token + ": " + removed);
            }
        }

    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        markNotPlain(key, "variable access", variableToken);
    }

    @Override
    public void beforeUnary(Token token, IContext.Unary unary, ActionKey key) {
        markNotPlain(key, "before unary", token);
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        final ActionKey k = getInterestingParent(key);
        if (k == null) {
            return;
        }

        // A second number under the same expression means the expression is not a single constant,
        // so it stops being plain. For example, with numbers 3 then 5 under parent P, 3 is stored
        // first; on 5, P is already present, so P is removed from plainExpressions.
        if (constantCondition.containsKey(k)) {
            if (log.debugEnabled()) {
                log.debug("Not plain: onNumber " + token);
            }

            plainExpressions.remove(k);
        }

        if (log.debugEnabled()) {
            log.debug("constantCondition: " + k + " " + value);
        }

        // The value is stored even after the expression was marked not plain, so it overwrites the
        // earlier value (P then maps to 5).
        constantCondition.put(k, value);
    }
}
