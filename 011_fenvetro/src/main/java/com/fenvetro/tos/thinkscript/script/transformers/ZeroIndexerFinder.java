/*
 * Walks a record list once and returns the keys of variable and function indexers found to hold a
 * single zero literal. Each indexer is added as a candidate when it opens and becomes
 * currentIndexer. It is removed again if, while it is open, the walk meets a constant reference, a
 * variable access, a non-plus unary, a nested indexer, a non-zero number or a second number.
 * currentIndexer is cleared when an indexer closes, so callbacks outside indexers change nothing.
 * hasZero and result share one element constraint.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.EnumSet;
import java.util.Set;

class ZeroIndexerFinder extends IContextImpl {

    // a static set with allowed element types of the internal sets
    private static final Set<ActionKey.Type> INDEXER_TYPES = EnumSet.of(ActionKey.Type.VARIABLE_INDEXER, ActionKey.Type.BEFORE_FUNCTION_INDEXER);

    // a static constraint that elements of the internal sets must satisfy, shared between them
    private static final ElementConstraint<ActionKey> ELEMENT_CONSTRAINT = new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            return INDEXER_TYPES.contains(element.getType());
        }
    };

    /**
     * Indexers in which a number has already been seen; a second number disqualifies the indexer.
     */
    private final Set<ActionKey> hasZero = new HashSetWithValidation<ActionKey>(ELEMENT_CONSTRAINT);
    /**
     * Candidates still taken as zero indexers; this set is what locateZeroIndexers returns.
     */
    private final Set<ActionKey> result = new HashSetWithValidation<ActionKey>(ELEMENT_CONSTRAINT);
    /**
     * The indexer currently open, or null outside any; only one level is tracked.
     */
    private ActionKey currentIndexer;

    private ZeroIndexerFinder() {
    }

    static Set<ActionKey> locateZeroIndexers(ListActionRecord list) {
        ZeroIndexerFinder zeroIndexerFinder = new ZeroIndexerFinder();
        Context.processRecords(zeroIndexerFinder, list);
        return zeroIndexerFinder.result;
    }

    @Override
    public void beforeFunctionIndexer(Token functionToken, ActionKey key) {
        if (ZeroIndexerEliminationTransformer.log.debugEnabled())
            ZeroIndexerEliminationTransformer.log.debug("function indexer candidate: " + key + " for " + functionToken);
        result.add(key);
        // Opening an indexer inside another disqualifies the enclosing one before currentIndexer
        // moves to the inner one.
        currentCanNotBeZero("var indexer");
        currentIndexer = key;
    }

    @Override
    public void beforeVariableIndexer(Token variableToken, ActionKey key) {
        if (ZeroIndexerEliminationTransformer.log.debugEnabled())
            ZeroIndexerEliminationTransformer.log.debug("variable indexer candidate: " + key + " for " + variableToken);
        result.add(key);
        currentCanNotBeZero("var indexer");
        currentIndexer = key;
    }

    @Override
    public void onConstReference(Token clzz, Token dot, Token aConst, ActionKey key) {
        currentCanNotBeZero("const reference");
    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        currentCanNotBeZero("var access");
    }

    @Override
    public void beforeUnary(Token token, IContext.Unary unary, ActionKey key) {
        // A unary plus leaves its operand's value unchanged, so +0 still qualifies; any other
        // unary disqualifies.
        if (unary != IContext.Unary.PLUS) {
            currentCanNotBeZero("unary");
        }
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        if (currentIndexer != null) {
            // E.g. a lone 0 adds the indexer to hasZero and keeps it, a lone 5 removes it, and a
            // second literal of any value removes it because hasZero already holds the indexer.
            if (value != 0d || hasZero.contains(currentIndexer))
                currentCanNotBeZero("non zero");
            hasZero.add(currentIndexer);
        }
    }

    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        // Closing resets tracking even for a nested indexer, so later content of an outer indexer
        // is not examined; that outer indexer was already removed when the inner one opened.
        currentIndexer = null;
    }

    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
        HashSetWithValidation.assertElement(ActionKey.BEFORE_FUNCTION_INDEXER, key.getParent());
        // If the indexer closing is not the one tracked as open, the tracked one is disqualified;
        // once currentIndexer is null this has no effect.
        if (currentIndexer != key.getParent())
            currentCanNotBeZero("function used within indexer");
        currentIndexer = null;
    }

    /**
     * Removes the open indexer from the candidates and leaves hasZero as it is; it does nothing
     * outside indexers or when the indexer was already removed.
     */
    private void currentCanNotBeZero(String reason) {
        if (currentIndexer != null) {
            if (result.contains(currentIndexer)) {
                if (ZeroIndexerEliminationTransformer.log.debugEnabled())
                    ZeroIndexerEliminationTransformer.log.debug(currentIndexer + " not zero indexer because of " + reason);
                result.remove(currentIndexer);
            }
        }
    }
}
