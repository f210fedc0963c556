package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps at most one init error and one runtime error; the runtime error kept is the one at the
 * earliest bar.
 */
public class ScriptErrorHolder {
    /**
     * Exception thrown by ThinkScript.
     */
    private ThinkScriptArgumentException runtimeError;
    /**
     * MAX_VALUE means no runtime error is stored, so the first error at any bar is accepted.
     */
    private int firstRuntimeErrorBar = Integer.MAX_VALUE;

    /**
     * Exception thrown at initialization stage.
     */
    private ThinkScriptArgumentException initError;

    public boolean hasRuntimeOrInitErrors() {
        return runtimeError != null || initError != null;
    }

    public boolean hasInitErrors() {
        return initError != null;
    }

    public boolean hasRuntimeError() {
        return runtimeError != null;
    }

    public ThinkScriptArgumentException getRuntimeError() {
        return runtimeError;
    }

    public ThinkScriptArgumentException getInitError() {
        return initError;
    }

    @Nullable
    public ThinkScriptArgumentException getInitOrRuntimeError() {
        // The init error takes precedence over the runtime error.
        if (initError != null) return initError;
        return runtimeError;
    }

    /**
     * Cleans an exception thrown by ThinkScript if any.
     *
     * @param from the time bar to start the cleaning of runtime errors.
     *             There is only one run-time error that is saved.
     */
    public void cleanRuntimeError(int from) {
        // Clears only when recalculation starts at or before the stored error's bar. Example: an
        // error at bar 40 survives cleanRuntimeError(50) but is cleared by 40 or 0.
        if (from == 0 || from <= firstRuntimeErrorBar) {
            this.runtimeError = null;
            this.firstRuntimeErrorBar = Integer.MAX_VALUE;
        }
    }

    public void cleanInitError() {
        this.initError = null;
    }

    /**
     * Specifically saves time bar as well.
     * <p>
     * Note also that there is only one run-time error that is saved:
     * the one with the earliest time bar.
     */
    public void handleRuntimeError(int from, ThinkScriptArgumentException e) {
        // With <= a new error at the same bar replaces the stored one, while an error at a later
        // bar is dropped.
        if (from <= firstRuntimeErrorBar) {
            this.runtimeError = e;
            this.firstRuntimeErrorBar = from;
        }
    }

    public void handleInitError(ThinkScriptArgumentException e) {
        this.initError = e;
    }
}
