package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

/**
 * Rewrites one old function call into its ported form, appending the text to a buffer.
 */
public interface FunctionFixer {
    /**
     * Separator that fixers write after each argument. The final one is trimmed or never written.
     */
    String LAST_COMMA = ", ";
    String BRACKET = "(";

    boolean shouldFix(ListScriptingException exception);
    /**
     * @param params   function parameters
     * @param result   buffer the ported call is appended to
     * @param plotName name of the referenced plot, may be null
     */
    void appendFunction(PortFunctionArgs params, MutableCharSequence result, String plotName);

    int getSize();
}
