/*
 * Drops before-records that the record stream never closes or never uses, in two passes over a
 * ListActionRecord. The static process method first walks the source with Context.processRecords.
 * It collects the beforeUnary, beforeWithin and beforeBetween keys that no closing record names as
 * its parent, the beforeOperation keys that no preOperation names as parent, and the operator each
 * afterUnary carries. If anything was found, a linker built from these sets replays the source:
 * its overrides skip the useless records, copy the rest, and rebuild any beforeUnary that arrives
 * without its operator.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.Map;
import java.util.Set;

/**
 * This transformer removes before KEYS from ActionRecords,
 * as soon as they appear to be useless.
 */
public class OperationLinker extends ThinkScriptTransformer {
    private final static Logging log = Logging.getLogging(OperationLinker.class);

    static {
        // Debug output is switched off for this class when it loads, so the log.debug calls below
        // run only if it is enabled later.
        log.configureDebugEnabled(false);
    }

    /**
     * Stores unary operators of beforeUnary records by their keys,
     * the map is filled during a context traversal of the source records
     */
    private final Map<ActionKey, IContext.Unary> unaryByKey;


    /**
     * These key sets are computed by process before the instance exists, and the replay only reads
     * them.
     */
    private final Set<ActionKey> uselessBeforeOperations;
    private final Set<ActionKey> uselessWithin;
    private final Set<ActionKey> uselessBetween;
    private final Set<ActionKey> uselessUnary;

    private OperationLinker(ListActionRecord source, Map<ActionKey, IContext.Unary> unaryByKey,
                            Set<ActionKey> uselessBeforeOperations, Set<ActionKey> uselessWithin,
                            Set<ActionKey> uselessBetween, Set<ActionKey> uselessUnary) {
        super(source);
        this.unaryByKey = unaryByKey;
        this.uselessBeforeOperations = uselessBeforeOperations;
        this.uselessWithin = uselessWithin;
        this.uselessBetween = uselessBetween;
        this.uselessUnary = uselessUnary;
    }

    @Override
    public void beforeBetween(ActionKey key, ActionKey between1stParamProxyKey) {
        // Keys here had a beforeBetween but no afterBetween naming them as parent. Returning
        // without copy() leaves the record out of the result, while every other record is copied
        // unchanged.
        if (uselessBetween.contains(key)) {
            if (log.debugEnabled()) {
                log.debug("Removing beforeBetween " + key);
            }
        } else {
            copy();
        }
    }

    @Override
    public void beforeWithin(ActionKey key) {
        // The same rule applies to within: only beforeWithin keys that no onWithin pointed back to
        // are skipped.
        if (uselessWithin.contains(key)) {
            if (log.debugEnabled()) {
                log.debug("Removing beforeWithin " + key);
            }
        } else {
            copy();
        }
    }

    @Override
    public void beforeOperation(ActionKey key) {
        if (uselessBeforeOperations.contains(key)) {
            final ActionKey.Type type = key.getType();
            // A useless key is dropped only for these five expression types. Any other type, and
            // every key not in the set, falls through to copy().
            if (type == ActionKey.Type.EXPR_OR || type == ActionKey.Type.EXPR_RELATIONAL
                    || type == ActionKey.Type.EXPR_AND || type == ActionKey.Type.EXPR_ALGEBRAIC
                    || type == ActionKey.Type.EXPR_MULT) {
                if (log.debugEnabled()) {
                    log.debug("Removing useless beforeOperations: " + key);
                }
                return;
            } else {
                if (log.debugEnabled()) {
                    log.debug("Keeping useless beforeOperations: " + key);
                }
            }
        }
        copy();
    }

    @Override
    public void beforeUnary(Token token, IContext.Unary unary, ActionKey key) {
        if (uselessUnary.contains(key)) { //the only case when useless
            if (log.debugEnabled()) {
                log.debug("Removing useless beforeUnary " + key);
            }
            return;
        }

        // Past the check above, this key had an afterUnary in the first pass, so unaryByKey holds
        // the operator that afterUnary carried.
        if (unary != null) {
            copy(); // unary already present in code, we just need to copy it from unprocessed code
            return;
        }

        // restoring unary value
        unary = unaryByKey.get(key);
        // The record arrived with a null operator. A new beforeUnary is inserted with the same
        // token and key and the operator taken from the matching afterUnary, instead of copying
        // the incomplete record.
        insertActionRecord(ActionRecord.createBeforeUnary(token, unary, key));
    }

    public static ListActionRecord process(ListActionRecord source) {
        //contract: if before unary is present, than after unary must also be present
        final Map<ActionKey, IContext.Unary> unaryByKey = new HashMapWithValidation<ActionKey, IContext.Unary>(
                new ElementConstraint<ActionKey>() {
                    @Override
                    public boolean isAcceptable(ActionKey element) {
                        return element.getType() == ActionKey.Type.BEFORE_UNARY;
                    }
                });
        //beforeOperations referenced as parent by some preOperation are useful, the rest are useless
        final Set<ActionKey> usefulBeforeOperations = new HashSetWithValidation<ActionKey>(ActionKey.BEFORE_OPERATIONS);
        // This set starts as every beforeOperation key. After the traversal the useful ones are
        // subtracted, and what remains is the useless set handed to the linker.
        final Set<ActionKey> allBeforeOperations = new HashSetWithValidation<ActionKey>(ActionKey.BEFORE_OPERATIONS);

        final Set<ActionKey> uselessWithin = new HashSetWithValidation<ActionKey>(WithinTransformer.WITHIN_KEY);
        final Set<ActionKey> uselessBetween = new HashSetWithValidation<ActionKey>(ActionKey.BEFORE_BETWEEN);
        // Each set gains a key in its before-callback and loses it when the closing callback names
        // that key as parent. For example, beforeWithin adds W; a later onWithin whose key has
        // parent W removes it, so W is kept. Without that onWithin, W stays in the set and is
        // dropped in the replay.
        final Set<ActionKey> uselessUnary = new HashSetWithValidation<ActionKey>(ActionKey.BEFORE_UNARY);

        Context.processRecords(new IContextImpl() {
            @Override
            public void beforeUnary(Token token, IContext.Unary unary, ActionKey key) {
                uselessUnary.add(key);
            }

            @Override
            public void addAfterUnary(IContext.Unary unary, Token isToken, Token booleanToken, ActionKey key) {
                // The operator is stored under the parent key, which is the beforeUnary this
                // afterUnary closes, so the replay can look it up by the beforeUnary key.
                unaryByKey.put(key.getParent(), unary);
                uselessUnary.remove(key.getParent());
            }

            @Override
            public void beforeOperation(ActionKey key) {
                allBeforeOperations.add(key);
            }

            @Override
            public void preOperation(ActionKey key, IContext.Operator operator, Token... tokens) {
                usefulBeforeOperations.add(key.getParent());
            }

            @Override
            public void beforeWithin(ActionKey key) {
                uselessWithin.add(key);
            }

            @Override
            public void onWithin(Token within, ActionKey key) {
                uselessWithin.remove(key.getParent());
            }

            @Override
            public void beforeBetween(ActionKey key, ActionKey between1stParamProxyKey) {
                uselessBetween.add(key);
            }

            @Override
            public void afterBetween(ActionKey key) {
                uselessBetween.remove(key.getParent());
            }
        }, source);

        allBeforeOperations.removeAll(usefulBeforeOperations);

        if (log.debugEnabled()) {
            log.debug("useless beforeOperations: " + allBeforeOperations);
        }

        // unaryByKey is part of this test because any afterUnary may mean a beforeUnary needs its
        // operator restored, even when nothing is useless. When everything is empty, the source
        // list itself is returned.
        if (unaryByKey.isEmpty() && allBeforeOperations.isEmpty() && uselessWithin.isEmpty() && uselessBetween.isEmpty()
                && uselessUnary.isEmpty()) {
            return source;
        }

        final OperationLinker linker = new OperationLinker(source, unaryByKey, allBeforeOperations, uselessWithin,
                uselessBetween, uselessUnary);
        return linker.process();
    }
}
