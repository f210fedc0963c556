/*
 * Caches, per thinkScript source text, the list of input parameter names declared in it, and
 * exposes the cache size over JMX. getParameterNames looks the source up in a shared LRU cache. On
 * a miss, resolveValue parses the source with CompileUtils.plainParse and walks the records,
 * adding the variable name from each input-declaration callback. The static initializer creates
 * one instance, which registers itself as an MBean.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.IParsingResult;
import com.fenvetro.tos.thinkscript.script.StringType;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.util.JmxUtil;
import com.fenvetro.util.LRUCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ParameterNamesCache implements ParameterNamesCacheMBean {

    private ParameterNamesCache() {
        JmxUtil.registerMBean(this);
    }

    /**
     * The cache is keyed by the full source text. The list is wrapped unmodifiable because the
     * same instance is handed to every caller asking for that source.
     */
    protected static final LRUCache<String, List<String>> PARAMETER_NAMES_CACHE =
            new LRUCache<String, List<String>>("ParameterNames", 1000) {
                @Override
                protected List<String> resolveValue(String sourceCode) {
                    return Collections.unmodifiableList(getParameterNamesForCache(sourceCode));
                }
            }.registerMBean();

    @Override
    public int getSize() {
        return PARAMETER_NAMES_CACHE.size();
    }

    static List<String> getParameterNames(String sourceCode) {
        // A null source gets an empty list and never reaches the cache or the parser.
        if (sourceCode == null)
            return Collections.emptyList();
        return PARAMETER_NAMES_CACHE.get(sourceCode);
    }

    private static List<String> getParameterNamesForCache(String sourceCode) {
        IParsingResult parameterNames = CompileUtils.plainParse(sourceCode);
        final List<String> names = new ArrayList<String>();
        Context.processRecords(new IContextImpl() {
            @Override
            public void onInputPlot(Token variable, Token pricebase) {
                names.add(variable.image);
            }

            @Override
            public void onInputString(Token variable, Token string, StringType stringType, ActionKey key) {
                // String inputs of type ENUM add no name here; beforeInputEnum below adds names
                // for enum inputs.
                if (stringType == StringType.ENUM)
                    return;
                names.add(variable.image);
            }

            @Override
            public void onInputBoolean(Token variable, Token value, ActionKey key) {
                names.add(variable.image);
            }

            @Override
            public void onPredefinedConstInput(Token variable, Token type, Token dot, Token name) {
                names.add(variable.image);
            }

            @Override
            public void beforeInputEnum(Token variable, ActionKey key, Token defaultCase) {
                names.add(variable.image);
            }

            @Override
            public void onInputDeclaration(Token variable, double initialValue, boolean isInteger, Token sign, Token digits) {
                names.add(variable.image);
            }
        }, CompileUtils.unmodifiableActionRecordList(parameterNames.getList()));
        // Names appear in the order the traversal reports their declarations. Nothing removes
        // duplicates, so a name declared twice would appear twice.
        return names;
    }

    static {
        new ParameterNamesCache();
    }

}
