package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;

/**
 * This interface defines methods to access strategy calculation function.
 */
public interface StrategyCalculator {

    /**
     * Recalculates state of strategy for the script running on given core at the given bar.
     */
    public void recalculate(ScriptCoreApi coreApi, int barIndex) throws ThinkScriptInterruptionException;
}
