/*
 * Rewrites == and != between string operands into virtual IsStringEqual or IsStringNotEqual calls,
 * in two passes. A TypeValidator subclass, using its own error holder and an unmodifiable view of
 * the list, records each comparison whose two top stack types are both String, Any or SymbolType.
 * It keys the comparison by its EXPR_LOGIC grandparent key and maps it to the matching virtual
 * token. If any comparison mixes String with double, the list comes back unchanged. Otherwise the
 * rewrite opens the call at the logic key, switches to arguments at its members, and closes it at
 * the operation end.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IScriptLogic;
import com.fenvetro.tos.thinkscript.script.ScriptLogic;
import com.fenvetro.tos.thinkscript.script.TypeValidator;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Transforms string equality to
 * {@code IsStringEqual} or {@code IsStringNotEqual} functions.
 *
 */
public class StringEqualSugar extends CommonStringSugar {
    private static final Logging log = Logging.getLogging(StringEqualSugar.class);

    static {
        log.configureDebugEnabled(false);
    }

    private static final VirtualToken VIRTUAL_EQUAL = new VirtualToken("IsStringEqual");
    private static final VirtualToken VIRTUAL_NOT_EQUAL = new VirtualToken("IsStringNotEqual");

    /**
     * Admits only EXPR_LOGIC keys; it guards every callback and is also given to the map built in
     * transform.
     */
    public static final ElementConstraint<ActionKey> ELEMENT_CONSTRAINT = new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            return element.getType() == ActionKey.Type.EXPR_LOGIC;
        }
    };

    private final Map<ActionKey, Token> stringSugarNeeded;

    private StringEqualSugar(ListScriptingException errors, ListActionRecord source,
                             Map<ActionKey, Token> stringSugarNeeded) {
        super(errors, source);
        this.stringSugarNeeded = stringSugarNeeded;
        if (log.debugEnabled()) log.debug("stringSugarNeeded: " + stringSugarNeeded);
    }

    @Override
    public void beforeOperation(ActionKey key) {
        super.beforeOperation(key);
        if (ELEMENT_CONSTRAINT.isAcceptable(key) && stringSugarNeeded.containsKey(key)) {
            startFunction(key, stringSugarNeeded.get(key), key);
        }
    }

    @Override
    public void preOperation(ActionKey key, IContext.Operator operator, Token... tokens) {
        ActionKey parent = key.getParent();
        // Members arrive one level below the logic key, so their parent is the key to look up.
        if (ELEMENT_CONSTRAINT.isAcceptable(parent) && stringSugarNeeded.containsKey(parent)) {
            beforeParameters(parent, stringSugarNeeded.get(parent), key);
        } else {
            super.preOperation(key, operator, tokens);
        }
    }

    @Override
    public void afterOperation(ActionKey key, Token token, IContext.Operator operator) {
        // The END key sits two levels below the logic key, matching the grandparent stored during
        // analysis.
        ActionKey parent = key.getParent().getParent();
        if (ELEMENT_CONSTRAINT.isAcceptable(parent) && stringSugarNeeded.containsKey(parent)) {
            endFunction(parent, stringSugarNeeded.get(parent));
        } else {
            super.afterOperation(key, token, operator);
        }
    }

    public static ListActionRecord transform(ListScriptingException errors, LanguageStrategy languageStrategy,
                                             ListActionRecord list) {
        Map<ActionKey, Token> stringSugarNeeded = new HashMapWithValidation<>(ELEMENT_CONSTRAINT);
        ErrorHolder holder = new ListScriptingException();
        IScriptLogic logic = new ScriptLogic(languageStrategy, holder);
        // A mutable holder is needed because the anonymous validator cannot assign to a local
        // variable of transform.
        AtomicBoolean withError = new AtomicBoolean();
        TypeValidator tv = new TypeValidator(holder, logic, languageStrategy) {
            @Override
            public void afterOperation(ActionKey key, Token token, IContext.Operator operator) {
                if (operator == IContext.Operator.Equals || operator == IContext.Operator.NotEquals) {
                    if (StringEqualSugar.log.debugEnabled()) StringEqualSugar.log.info("equals/non-equals " + key);
                    int size = onStackType.size();
                    if (size >= 2) {
                        Class<?> c1 = onStackType.get(size - 1).first;
                        Class<?> c2 = onStackType.get(size - 2).first;
                        // Both operands must be string-like, unlike concat where one is enough.
                        // For example, "a" == "b" is recorded as IsStringEqual, while "a" == 1 is
                        // not recorded.
                        if (isStringOrAny(c1) && isStringOrAny(c2)) {
                            Token function = operator == IContext.Operator.Equals ? VIRTUAL_EQUAL : VIRTUAL_NOT_EQUAL;
                            ActionKey parent = key.getParent().getParent();
                            if (StringEqualSugar.log.debugEnabled()) StringEqualSugar.log.debug("will need: " + parent);
                            stringSugarNeeded.put(parent, function);
                        }
                        // Types mismatch
                        if ((c1 == String.class && c2 == Double.TYPE) || (c1 == Double.TYPE && c2 == String.class)) {
                            withError.set(true);
                        }
                    }
                }
                // Unlike the concat pass, the base validator always handles the comparison,
                // recorded or not.
                super.afterOperation(key, token, operator);
            }
        };
        ListActionRecord unmodifiableList = CompileUtils.unmodifiableActionRecordList(list);
        logic.process(unmodifiableList);
        tv.processRecords(unmodifiableList);

        // A single String/double comparison cancels the whole rewrite, and nothing is added to
        // errors here.
        if (withError.get()) {
            return list;
        }

        ThinkScriptTransformer processor = new StringEqualSugar(errors, list, stringSugarNeeded);
        return processor.process();
    }

    /**
     * Shared with StringConcatSugar; Any and SymbolType count as strings so values of unresolved
     * type and symbol values are still converted.
     */
    protected static boolean isStringOrAny(Class<?> clazz) {
        return clazz == String.class || clazz == Any.class || clazz == SymbolType.class;
    }


}
