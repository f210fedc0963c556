/*
 * Receives scripting errors together with the script tokens they refer to, and reports whether any
 * were recorded.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import org.jetbrains.annotations.NotNull;

public interface ErrorHolder {
    /**
     * VOID drops every error it is given, so isEmpty always stays true.
     */
    public static final ErrorHolder VOID = new ErrorHolder() {
        @Override
        public void putError(ScriptingException e, Token... tok) {
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public String toString() {
            return "ErrorHolder.VOID";
        }
    };

    void putError(ScriptingException e, @NotNull Token... tok);

    boolean isEmpty();
}
