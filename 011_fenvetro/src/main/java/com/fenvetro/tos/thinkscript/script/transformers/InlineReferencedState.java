/*
 * Renames script parameters to generated unique names while referenced scripts are inlined, and
 * answers which replacement a token has in the current scope. Each inlined script gets its own
 * state, pushed with push and removed with pop; every lookup and replacement reads or writes only
 * the parameter map of the top state, so a state must be pushed before any of them run.
 * getOrReplace returns an existing replacement if one is found, otherwise it creates a new token
 * with a generated name and records it, so later lookups of the same name return that token.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.script.InlinedVirtualToken;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InlineReferencedState {
    private static final AtomicInteger SPECIAL_NAME_COUNTER = new AtomicInteger();
    public static final AtomicInteger INLINE_COUNTER = new AtomicInteger();
    public static final String INLINE_REFERENCED_PREFIX = "_inline_referenced_param_";
    /**
     * One entry per inlined script currently being processed; peek throws EmptyStackException when
     * no state has been pushed.
     */
    private final Stack<InlineReferencedScripts.State> stack = new Stack<>();

    protected Token firstInlinedPlot;

    private Map<String, VirtualToken> currentMap() {
        return peek().parameter2field;
    }

    protected InlineReferencedScripts.State peek() {
        return stack.peek();
    }

    /**
     * Tries an exact key match first and then scans every key with IdentifierUtils.isSameName.
     * Keys are stored lowercased, so the scan is what catches a differently cased name. Returns
     * null when nothing matches.
     */
    private VirtualToken getRedefinedValue(String fieldName) {
        if (currentMap().containsKey(fieldName)) {
            return currentMap().get(fieldName);
        }

        for (String name : currentMap().keySet()) {
            if (IdentifierUtils.isSameName(name, fieldName)) {
                return currentMap().get(name);
            }
        }

        return null;
    }

    /**
     * The key has its quotes removed and is lowercased; a second replacement for the same name
     * overwrites the first.
     */
    private void addVariable2Virtual(Token paramName, VirtualToken token) {
        final String parameterName = IdentifierUtils.removeQuotes(paramName.image);
        currentMap().put(parameterName.toLowerCase(), token);
    }

    void push(InlineReferencedScripts.State state) {
        stack.push(state);
    }

    public void pop() {
        stack.pop();
    }


    public void assertNotEmpty() {
        if (stack.isEmpty())
            throw new IllegalStateException("unmatched afterScriptReference?");
    }

    /**
     * Example: msg "def", counter reaching 5 and image "x" give
     * "_inline_referenced_param_def_5_x". The counter is static, so names stay distinct across
     * every instance.
     */
    private static String getName(Token paramName, String msg) {
        return INLINE_REFERENCED_PREFIX + msg + "_" + INLINE_COUNTER.incrementAndGet() + "_" + getActualName(paramName.image);
    }

    /**
     * Null, empty and unquoted names are returned unchanged. A quoted name is replaced by
     * "_special_name__" plus a second global counter and the makeJavaToken form of the name.
     */
    private static String getActualName(String varName) {
        if (varName == null || varName.length() == 0) return varName;
        if (!IdentifierUtils.isQuoted(varName)) {
            return varName;
        }
        return "_special_name__" + SPECIAL_NAME_COUNTER.incrementAndGet() + "_" + ThinkScriptUtils.makeJavaToken(varName);
    }

    /**
     * An InlinedVirtualToken keeps its study token as the anchor of the new token; any other token
     * becomes the anchor itself.
     */
    private static VirtualToken createVirtual(Token paramName, String msg) {
        if (paramName == null) {
            throw new NullPointerException("paramName");

        }
        if (paramName instanceof InlinedVirtualToken) {
            return new InlinedVirtualToken(getName(paramName, msg), ((InlinedVirtualToken) paramName).getStudyToken());
        }

        return new VirtualToken(getName(paramName, msg), paramName);
    }

    /**
     * The new name comes from the study token's image when the variable is an InlinedVirtualToken
     * and from the variable's own image otherwise. The result is recorded under the variable's
     * name in the top map.
     */
    protected VirtualToken replaceToken(Token variable, String msg) {
        VirtualToken newVariable = createInlinedVirtualToken(variable, msg);
        if (newVariable == null) newVariable = createVirtual(variable, msg);
        addVariable2Virtual(variable, newVariable);
        return newVariable;
    }

    private static InlinedVirtualToken createInlinedVirtualToken(Token paramName, String msg) {
        if (!(paramName instanceof InlinedVirtualToken)) {
            return null;
        }
        Token studyToken = ((InlinedVirtualToken) paramName).getStudyToken();
        return new InlinedVirtualToken(getName(studyToken, msg), studyToken);
    }

    @NotNull
    protected VirtualToken replaceInlinedToken(Token study, Token variable, String msg) {
        VirtualToken newVariable = new InlinedVirtualToken(getName(variable, msg), study);
        addVariable2Virtual(variable, newVariable);
        return newVariable;
    }

    @Nullable
    protected Token getReplacingToken(Token originalToken, boolean removeQuotes) {
        Token token = getReplacingTokenIfExists(originalToken, removeQuotes);
        if (token == null) {
            return originalToken;
        }
        return token;
    }

    @Nullable
    protected Token getReplacingTokenIfExists(Token originalToken, boolean removeQuotes) {
        if (originalToken == null) return null;
        return getRedefinedValue(removeQuotes ? IdentifierUtils.removeQuotes(originalToken.image) : originalToken.image);
    }


    /**
     * Looks up the raw image, so quotes are not stripped before the lookup.
     */
    protected boolean hasRedefinedValue(Token variable) {
        final VirtualToken value = getRedefinedValue(variable.image);
        return value != null;
    }

    /**
     * Static test that needs no state: a generated name is recognised only by its prefix.
     */
    public static boolean isInlinedVariable(Token variableToken) {
        return variableToken != null && variableToken.image != null
                && variableToken.image.startsWith(INLINE_REFERENCED_PREFIX);
    }

    /**
     * Quotes are stripped for the lookup only when the raw image is in usedNames. originalToken
     * must not be null, because its image is read here before any check.
     */
    public Token getOrReplace(Token originalToken, Set<String> usedNames, String msg) {
        Token replacement = getReplacingTokenIfExists(originalToken, usedNames.contains(originalToken.image));

        if (replacement != null) {
            return replacement;
        }
        return replaceToken(originalToken, msg);
    }

}
