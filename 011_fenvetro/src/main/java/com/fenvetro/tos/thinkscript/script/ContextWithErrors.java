package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import org.jetbrains.annotations.NotNull;

/**
 * See {@link #putError(ScriptingException, Token...)}
 */
public class ContextWithErrors extends IContextImpl implements ErrorHolder {
    /**
     * Errors are written straight into the caller's list, so whoever passed it in sees every error
     * put here.
     */
    protected final ListScriptingException errors;

    public ContextWithErrors(ListScriptingException errors) {
        this.errors = errors;
    }

    /**
     * The error is not fatal for code generation, it is just remembered.
     * Null tokens are dropped before the error is stored.
     */
    @Override
    public void putError(ScriptingException e, @NotNull Token... tokens) {
        errors.putError(e, ScriptingException.removeNulls(tokens));
    }

    @Override
    public boolean isEmpty() {
        return errors.isEmpty();
    }
}
