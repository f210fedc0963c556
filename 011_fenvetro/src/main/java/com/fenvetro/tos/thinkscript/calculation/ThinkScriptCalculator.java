package com.fenvetro.tos.thinkscript.calculation;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;

import java.util.List;

/**
 * Common contract for Script Calculator tools.
 */
public interface ThinkScriptCalculator {
    /**
     * @return all registered studies.
     */
    List<ScriptPublicApi> studies();

    /**
     * @return all registered strategies.
     */
    List<ScriptPublicApi> strategies();

    /**
     * Returns the current state of calculation of all strategies.
     * Strategies data model should be calculated before this call by
     * calling {@link #calculateAll} method.
     * <p>
     * State of the strategies data model may be not valid until all strategies are calculated for provided historical or simulated data.
     * {@link #reinitStrategies()} and then {@link #calculateAll} methods can be used to fill the new state with calculation results.
     *
     * @return object holding calculated state of the strategies data model.
     */
    StrategiesCoreDataAccess calculatedStrategiesState();

    /**
     * Calculates all registered scripts.
     *
     * @throws ThinkScriptInterruptionException if calculation was interrupted.
     */
    void calculateAll() throws ThinkScriptInterruptionException;

    void invalidateAll();

    /**
     * Creates new (re-initializes) VM instances of all registered scripts.
     */
    void reinitAll();

    /**
     * Creates new (re-initializes) VM instances of all registered strategies.
     * Strategies data model state will be reinitialized and cleared.
     */
    void reinitStrategies();

    /**
     * The returned status reports a null calculationStatus until the script is first calculated,
     * and a null script once it is removed.
     */
    ScriptStatus registerStudy(ScriptPublicApi script);

    /**
     * Same status contract as registerStudy, applied to a strategy.
     */
    ScriptStatus registerStrategy(ScriptPublicApi script);

    /**
     * After removal, a ScriptStatus obtained at registration reports null from script().
     */
    void removeScript(ScriptPublicApi script);

    void removeAll();

    ScriptCoreApi coreApi();

    boolean hasScript(ScriptPublicApi script);
}
