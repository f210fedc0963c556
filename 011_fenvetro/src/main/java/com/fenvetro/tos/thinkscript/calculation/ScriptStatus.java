package com.fenvetro.tos.thinkscript.calculation;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;

/**
 * Interface to access calculation status parameters.
 */
public interface ScriptStatus {
    /**
     * @return script name
     */
    String name();

    /**
     * Script status.
     *
     * @return ScriptStatus or null if script has not been calculated yet.
     */
    ScriptCalculationStatus calculationStatus();

    /**
     * Script.
     *
     * @return script or null if script was removed.
     */
    ScriptPublicApi script();
}
