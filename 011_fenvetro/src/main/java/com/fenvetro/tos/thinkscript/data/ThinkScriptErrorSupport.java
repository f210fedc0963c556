/*
 * Exposes a private ScriptErrorHolder as the script error API and ties it into reset support:
 * reset(from) cleans runtime errors from a bar, and clear cleans both runtime and init errors.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.ScriptErrorsApi;
import com.fenvetro.tos.thinkscript.ThinkScriptResetSupport;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

public class ThinkScriptErrorSupport implements ScriptErrorsApi, ThinkScriptResetSupport {
    private final ScriptErrorHolder errorHolder;

    public ThinkScriptErrorSupport() {
        errorHolder = new ScriptErrorHolder();
    }

    @Override
    public boolean hasRuntimeErrors() {
        return errorHolder.hasRuntimeOrInitErrors();
    }


    @Override
    public void handleRuntimeError(int index, ThinkScriptArgumentException e) {
        errorHolder.handleRuntimeError(index, e);
    }

    @Override
    public void handleInitError(ThinkScriptArgumentException e) {
        errorHolder.handleInitError(e);
    }

    @Override
    public ThinkScriptArgumentException getRuntimeError() {
        return errorHolder.getInitOrRuntimeError();
    }

    /**
     * Plain messages are stored as init errors, tied to no bar.
     */
    @Override
    public void addError(String string) {
        handleInitError(new ThinkScriptArgumentException(string));
    }


    @Override
    public void reset(int from) {
        errorHolder.cleanRuntimeError(from);
    }

    @Override
    public void clear() {
        // The lowest int as the start bar, so the runtime clean begins below any bar index.
        errorHolder.cleanRuntimeError(Integer.MIN_VALUE);
        errorHolder.cleanInitError();
    }
}
