/*
 * Collects the name of every function called in a script body, ignoring case. It parses the body
 * and walks the records with a context whose beforeFunctionCall hook records each call name. If
 * parsing reports errors, no names are collected.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class FunctionUsageFinder extends IContextImpl {
    /**
     * Case-insensitive, so find("AVERAGE") matches a call written average.
     */
    private final Set<String> found = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    private FunctionUsageFinder() {
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot,
                                   Token functionNameToken, final Token referencingKeyword, Token leftBracket,
                                   ActionKey parent, boolean functionStatement) {
        // The base context keeps its own handling before the name is recorded.
        super.beforeFunctionCall(onObject, dot, functionNameToken, referencingKeyword, leftBracket, parent, functionStatement);
        found.add(functionNameToken.image);
    }

    public boolean find(String functionName) {
        return found.contains(functionName);
    }


    /**
     * The only way to build an instance, so each finder is filled once, from a single body.
     */
    public static FunctionUsageFinder process(String body) {
        FunctionUsageFinder f = new FunctionUsageFinder();
        f.findFunctioins(body);
        return f;
    }

    private void findFunctioins(String scriptBody) {
        final IParsingResult plainContext = CompileUtils.plainParse(scriptBody);
        if (!plainContext.getErrors().isEmpty())
            return;
        final ListActionRecord records = plainContext.getList();
        Context.processRecords(this, records);
    }

    /**
     * Callers get a read-only view of the live set.
     */
    public Set<String> getFound() {
        return Collections.unmodifiableSet(found);
    }
}
