/*
 * Calculator that holds at most one study and no strategies. registerStudy stores the script once
 * and throws on a second call. removeScript or removeAll clears the slot, after which registration
 * works again. The calculate, invalidate and reinit calls forward to the script when one is
 * present, and to the strategy registry.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.calculation.ScriptStatus;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.tos.thinkscript.runtime.recalculation.CalculatorScriptStatus;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;

import java.util.Collections;
import java.util.List;

public class OneScriptCalculator implements ThinkScriptCalculator {

    private final ScriptCoreApi core;
    /**
     * Volatile because it is read and cleared without a lock; null means no study is registered.
     */
    private volatile ScriptPublicApi script;
    private final BaseStrategyRegistry registry;

    public OneScriptCalculator(ScriptCoreApi core,
                               BaseStrategyRegistry baseScriptRepository)
    {
        this.core = core;
        this.registry = baseScriptRepository;
    }

    @Override
    public List<ScriptPublicApi> studies() {
        // Before registration, and after removal, the list holds a single null element.
        return Collections.singletonList(script);
    }

    public ScriptPublicApi getScriptForUnitTest() {
        return script;
    }

    @Override
    public List<ScriptPublicApi> strategies() {
        return Collections.emptyList();
    }

    @Override
    public StrategiesCoreDataAccess calculatedStrategiesState() {
        return registry;
    }

    @Override
    public void calculateAll() {
        if (script != null) {
            script.calculateScriptAndProfiles();
        }
    }

    @Override
    public void invalidateAll() {
        if (script != null)
            script.resetCompletely();
        // The registry is invalidated even when no script is registered.
        registry.fullyInvalidate();
    }

    @Override
    public void reinitAll() {
        // The registry's data is reinitialized before the script's.
        registry.reinitData();
        if (script != null)
            script.reinitData();
    }

    @Override
    public void reinitStrategies() {
        // ignore due to absence of strategies
    }

    @Override
    public ScriptStatus registerStudy(ScriptPublicApi study) {
        if (script != null) {
            // A second registration is rejected until removeScript clears the slot.
            throw new IllegalArgumentException("Script can be initialized only once");
        }
        this.script = study;
        return new CalculatorScriptStatus(study);
    }

    @Override
    public ScriptStatus registerStrategy(ScriptPublicApi strategy) {
        throw new UnsupportedOperationException("Only studies are supported by this calculator");
    }

    @Override
    public void removeScript(ScriptPublicApi study) {
        // Compares by identity, so removing a different script is a no-op, while null clears
        // nothing when the slot is already empty.
        if (script != study) return;
        if (script != null)
            script.onClose();
        script = null;
    }

    @Override
    public void removeAll() {
        removeScript(script);
    }

    @Override
    public ScriptCoreApi coreApi() {
        return core;
    }

    @Override
    public boolean hasScript(ScriptPublicApi script) {
        return this.script == script;
    }
}
