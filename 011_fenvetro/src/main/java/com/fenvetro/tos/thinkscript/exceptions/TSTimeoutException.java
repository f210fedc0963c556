/*
 * Reports that script execution timed out. It wraps a ThinkScriptArgumentException that carries
 * the localized timeout text, and that wrapped exception's message becomes this one's.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class TSTimeoutException extends TSException {

    private static final long serialVersionUID = -4538289084997576668L;
    
    public TSTimeoutException() {
        // The static text is already set when the class loads, so it can be used in the super
        // call.
        super(new ThinkScriptArgumentException(SCRIPT_EXECUTION_TIMEOUT));
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String SCRIPT_EXECUTION_TIMEOUT = 
        LocalizerHook.getString_u("toschart.thinkscript.exceptions.TSTimeoutException.ScriptExecutionTimeout", "Script execution timeout.");
}
