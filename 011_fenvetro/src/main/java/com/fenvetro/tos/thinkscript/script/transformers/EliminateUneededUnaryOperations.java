/*
 * Folds unary operations whose value UnaryOperationsFinder has already computed. transform scans
 * the code once to collect the constant values, keyed by unary keys. If it finds any, a processing
 * pass suppresses the opening and closing records of those unaries. It also writes the folded
 * number in place of the operand number.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Replaces unary operations whose value is known statically by the resulting number.
 */
public class EliminateUneededUnaryOperations extends ThinkScriptTransformer {
    private static final Logging log = Logging.getLogging(EliminateUneededUnaryOperations.class);
    public static String unitTestConstantValues;
    public static int unitTestEliminatedCounter;

    private static final Set<ActionKey.Type> UNARY_TYPES = EnumSet.of(
            ActionKey.Type.BEFORE_UNARY,
            ActionKey.Type.AFTER_UNARY
    );
    /**
     * Limits map keys to the BEFORE_UNARY and AFTER_UNARY types.
     */
    private static final ElementConstraint<ActionKey> UNARY_CONSTRAINT = new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            return UNARY_TYPES.contains(element.getType());
        }
    };

    static {
        // Debug logging is switched off for the whole class, so the debug guards below skip their
        // messages.
        log.configureDebugEnabled(false);
    }

    final Map<ActionKey,Double> constantValues;

    private EliminateUneededUnaryOperations(ListActionRecord code, Map<ActionKey, Double> constantValues) {
        super(code);
        this.constantValues = constantValues;
    }

    @Override
    public void beforeUnary(Token tok, IContext.Unary unary, ActionKey key) {
        // A folded unary writes no opening record; onNumber emits its value instead.
        if (constantValues.containsKey(key))
            return;
        super.beforeUnary(tok, unary, key);
    }

    @Override
    public void addAfterUnary(IContext.Unary unary, Token tok, Token sub, ActionKey key) {
        // The parent is checked because constant values are stored under the unary key, not under
        // the closing key.
        ActionKey parentKey = key.getParent();
        if (parentKey == null || !constantValues.containsKey(parentKey)) {
            super.addAfterUnary(unary, tok, sub, key);
        }
    }

    @Override
    public void onNumber(Token tok, double value, ActionKey key) {
        ActionKey parentKey = key.getParent();
        // A number directly inside a folded unary is replaced by the stored value. The replacement
        // is keyed at the unary's parent so that it takes the unary's place. For example, a stored
        // -5.0 is written instead of the operand 5.
        if (parentKey != null && UNARY_CONSTRAINT.isAcceptable(parentKey) && constantValues.containsKey(parentKey)) {
            insertActionRecord(ActionRecord.createNumber(constantValues.get(parentKey), parentKey.getParent()));
        } else {
            super.onNumber(tok, value, key);
        }
    }


    public static ListActionRecord transform(ListActionRecord code) {
        if (log.debugEnabled())
            log.debug("transform " + code.size());

        Map<ActionKey, Token> unaryExpressions =
                new HashMapWithValidation<ActionKey, Token>(UNARY_CONSTRAINT);
        Map<ActionKey, Double> constantValues =
                new HashMapWithValidation<ActionKey, Double>(UNARY_CONSTRAINT);
        Context.processRecords(new UnaryOperationsFinder(unaryExpressions, constantValues), code);
        if (log.debugEnabled()) {
            log.debug("unaryExpressions: " + unaryExpressions);
            log.debug("constantValues: " + constantValues);
        }
        // With nothing to fold, the same list instance is returned and no processing pass runs.
        if (constantValues.isEmpty())
            return code;
        return new EliminateUneededUnaryOperations(code, constantValues).process();
    }
}
