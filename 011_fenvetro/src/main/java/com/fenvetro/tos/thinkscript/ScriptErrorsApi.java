package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

/**
 * Interface for script errors.
 */
public interface ScriptErrorsApi {

    ThinkScriptArgumentException getRuntimeError();

    boolean hasRuntimeErrors();

    void handleRuntimeError(int index, ThinkScriptArgumentException e);

    /**
     * Initialization errors carry no index, unlike handleRuntimeError.
     */
    void handleInitError(ThinkScriptArgumentException e);

    /**
     * <b>Add logger error.</b>
     *
     * @param errorMessage error message
     */
    void addError(String errorMessage);
}
