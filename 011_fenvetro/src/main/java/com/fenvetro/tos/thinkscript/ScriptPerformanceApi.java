package com.fenvetro.tos.thinkscript;

/**
 * ScriptPerformance API.
 */
public interface ScriptPerformanceApi {

    /**
     * Interrupts script or library calculation by throwing {@link com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException}
     * to script.
     */
    void interrupt();

    /**
     * Returns whether script was interrupted.
     */
    boolean isInterrupted();
}
