/*
 * Rewrites "+" operations that involve a string into calls of a virtual Concat function, in two
 * passes. transform first runs ScriptLogic and a TypeValidator subclass over an unmodifiable view
 * of the list. The validator uses its own error holder and collects the key of each Plus whose top
 * two stack types include a String, Any or SymbolType. A StringConcatSugar built on the original
 * list then replays it. At the enclosing EXPR_ALGEBRAIC key it opens Concat with startFunction,
 * switches to arguments at the operator member with beforeParameters, and closes at the operation
 * end with endFunction. Keys may be swapped for a nesting key through embedReplaceKey.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IScriptLogic;
import com.fenvetro.tos.thinkscript.script.ScriptLogic;
import com.fenvetro.tos.thinkscript.script.TypeValidator;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transforms concatenation of a string with another operand
 * into a call of the {@code Concat} function.
 *
 * Example: {@code expr = "str" + 5;}
 * would be transformed into
 * {@code expr = Concat("str", 5);}.
 *
 */
public class StringConcatSugar extends CommonStringSugar {
    private static final Logging log = Logging.getLogging(StringConcatSugar.class);

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * One shared token names the inserted function for every rewrite.
     */
    private static final VirtualToken VIRTUAL_TOKEN = new VirtualToken("Concat");
    /**
     * ActionKeyImpl.upTo climbs from a key to this ancestor type; concat keys are matched to
     * operations by comparing these ancestors by identity.
     */
    private static final ActionKey.Type OPERATION_LINK_TAG = ActionKey.Type.EXPR_ALGEBRAIC;

    /**
     * Ordered list: each newly found string Plus is put at the front, and earlier non-string Plus
     * keys from the same parent are added after it.
     */
    private final Collection<ActionKey> stringSugarNeeded;

    private StringConcatSugar(ListScriptingException errors, ListActionRecord source,
                              Collection<ActionKey> stringSugarNeeded) {
        super(errors, source);
        this.stringSugarNeeded = stringSugarNeeded;
        if (log.debugEnabled()) {
            log.debug("stringSugarNeeded: " + stringSugarNeeded);
        }
    }

    @Override
    public void beforeOperation(ActionKey key) {
        super.beforeOperation(key);
        // Taken after super.beforeOperation and relies on target holding at least one record; that
        // record's key decides whether the Concat call needs a nesting key.
        ActionKey lastActionKey = target.get(target.size() - 1).getKey();
        // Every concat key whose algebraic ancestor is this operation opens its own Concat call,
        // so several matches give nested calls.
        for (ActionKey sugarNeeded : stringSugarNeeded) {
            if (ActionKeyImpl.upTo(sugarNeeded, OPERATION_LINK_TAG) == key) {
                if (lastActionKey != sugarNeeded.getParent()) {
                    // When the last emitted key is not the concat key's parent, a new
                    // EXPR_ALGEBRAIC_MEMBER under it hosts the call, and embedReplaceKey lets
                    // preOperation and afterOperation find this nesting key from the original key.
                    ActionKey nestingKey = ActionKeyImpl.create(lastActionKey, ActionKey.Type.EXPR_ALGEBRAIC_MEMBER);
                    startFunction(nestingKey, VIRTUAL_TOKEN, key);
                    embedReplaceKey.put(sugarNeeded, nestingKey);
                } else {
                    startFunction(sugarNeeded, VIRTUAL_TOKEN, key);
                }
            }
        }
    }

    @Override
    public void preOperation(ActionKey actionKey, IContext.Operator operator, Token... tokens) {
        ActionKey key = actionKey;
        // Uses the nesting key when beforeOperation made one, so parameter bookkeeping uses the
        // key the call was opened with.
        if (embedReplaceKey.containsKey(actionKey)) {
            key = embedReplaceKey.get(actionKey);
        }
        // Switches to Concat arguments only for members of a matched algebraic expression whose
        // key has a first-parameter entry; any other member keeps the base handling, with the
        // replaced key.
        if (preOrAfterMatch(actionKey) && operationToFirstParameterKey.containsKey(key)) {
            beforeParameters(key, VIRTUAL_TOKEN, actionKey);
        } else {
            super.preOperation(key, operator, tokens);
        }
    }

    /**
     * Throws on a null key or parent. It returns false unless the parent is EXPR_ALGEBRAIC, and
     * true when any concat key climbs to the same algebraic ancestor as that parent.
     */
    private boolean preOrAfterMatch(ActionKey key) {
        if (key == null) throw new NullPointerException("key");
        ActionKey parent = key.getParent();
        if (parent == null) throw new NullPointerException("parent");
        if (parent.getType() != ActionKey.Type.EXPR_ALGEBRAIC) return false;
        for (ActionKey sugarNeeded : stringSugarNeeded) {
            if (ActionKeyImpl.upTo(sugarNeeded, OPERATION_LINK_TAG) ==
                    ActionKeyImpl.upTo(parent, OPERATION_LINK_TAG)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void afterOperation(ActionKey operationEnd, Token token, IContext.Operator operator) {
        // The END key's parent is the operation key that startFunction and embedReplaceKey were
        // keyed on.
        ActionKey key = operationEnd.getParent();
        if (embedReplaceKey.containsKey(key)) {
            key = embedReplaceKey.get(key);
        }
        // Closes the Concat call only when a second-parameter entry exists for the key; otherwise
        // the end is copied as usual.
        if (preOrAfterMatch(operationEnd.getParent()) &&  operationToSecondParameterKey.containsKey(key)) {
            endFunction(key, VIRTUAL_TOKEN);
        } else {
            super.afterOperation(operationEnd, token, operator);
        }
    }

    public static ListActionRecord transform(ListScriptingException errors, LanguageStrategy languageStrategy,
                                             ListActionRecord list) {
        List<ActionKey> stringSugarNeeded = new ArrayList<>();
        // Plus keys whose operands were not found to be strings, grouped by parent. If a later
        // Plus under the same parent turns out to involve a string, the saved keys are rewritten
        // too. For example, in 1 + 2 + "x" the first Plus is saved, and the second adds itself and
        // then that saved key.
        Map<ActionKey, List<ActionKey>> previousOperations = new HashMap<>();

        // Errors from the analysis pass go to this throwaway holder, never to the caller's errors.
        ErrorHolder holder = new ListScriptingException();
        IScriptLogic logic = new ScriptLogic(languageStrategy, holder);
        TypeValidator tv = new TypeValidator(holder, logic, languageStrategy) {
            @Override
            public void afterOperation(ActionKey operationEnd, Token token, IContext.Operator operator) {
                if (operator == IContext.Operator.Plus) {
                    ActionKey key = operationEnd.getParent();
                    assert CONSTRAINT.isAcceptable(key);
                    if (StringConcatSugar.log.debugEnabled()) {
                        StringConcatSugar.log.debug("plus " + key + "@" + getCurrentIndex());
                    }
                    // onStackType is the validator's operand type stack; its top two entries are
                    // the types of the two operands just combined.
                    int size = onStackType.size();
                    ActionKey parent = key.getParent();
                    if (size >= 2) {
                        Class<?> c1 = onStackType.get(size - 1).first;
                        Class<?> c2 = onStackType.get(size - 2).first;
                        if (StringEqualSugar.isStringOrAny(c1) || StringEqualSugar.isStringOrAny(c2)) {
                            if (StringConcatSugar.log.debugEnabled()) {
                                StringConcatSugar.log.debug("sugar needed " + key + " @" + getCurrentIndex());
                            }
                            stringSugarNeeded.add(0, key);
                            // Replaces both operand types with String so an enclosing Plus in a
                            // chain sees a string operand; the return then skips
                            // super.afterOperation for this Plus.
                            popStackType("afterOperation", NO_TOKENS, c1, c2);
                            pushStackType(String.class, operator);
                            // now search previous
                            List<ActionKey> previous = previousOperations.get(parent);
                            if (previous != null) {
                                for (ActionKey prev : previous) {
                                    if (StringConcatSugar.log.debugEnabled())
                                        StringConcatSugar.log.debug("pre-adding " + prev + " @" + getCurrentIndex());
                                    stringSugarNeeded.add(prev);
                                }
                                // Removed once used, so the saved keys are not added again by
                                // another string Plus under the same parent.
                                previousOperations.remove(parent);
                            }
                            return;
                        }
                    }
                    // not found types, save key
                    List<ActionKey> previous = previousOperations.computeIfAbsent(parent, k -> new ArrayList<>());
                    previous.add(0, key);
                }
                super.afterOperation(operationEnd, token, operator);
            }
        };
        // The analysis passes read an unmodifiable view, while the rewrite at the end works on the
        // original list.
        ListActionRecord unmodifiableList = CompileUtils.unmodifiableActionRecordList(list);
        logic.process(unmodifiableList);
        // The validator was built around this logic, so the logic processes the list first and the
        // validator walks it second.
        tv.processRecords(unmodifiableList);

        StringConcatSugar sugar = new StringConcatSugar(errors, list, stringSugarNeeded);
        return sugar.process();
    }
}
