/*
 * Wraps one script and tracks its calculation state in an atomic reference. A recalculation
 * listener that the constructor installs on the script moves that state, and calculationStatus
 * turns REQUIRED_CALCULATION into CALCULATED only when someone reads it.
 */
package com.fenvetro.tos.thinkscript.runtime.recalculation;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.calculation.ScriptCalculationStatus;
import com.fenvetro.tos.thinkscript.calculation.ScriptStatus;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.TSRecalculationListenerPlaceHolder;

import java.util.concurrent.atomic.AtomicReference;

public class CalculatorScriptStatus implements ScriptStatus {

    private final ScriptPublicApi script;

    /**
     * Stays IDLE until the script first reports a reset, reinit, error or close.
     */
    private final AtomicReference<ScriptCalculationStatus> scriptStatus = new AtomicReference<>(ScriptCalculationStatus.IDLE);


    public CalculatorScriptStatus(ScriptPublicApi script) {
        this.script = script;
        // Constructing this object installs a listener on the script. Resets and data reinits mark
        // the script as needing calculation, errors mark HAS_ERRORS, and close marks CLOSED.
        script.setRecalculationListener(new TSRecalculationListenerPlaceHolder() {
            @Override
            public void onReset(int from) {
                scriptStatus.set(ScriptCalculationStatus.REQUIRED_CALCULATION);
            }

            @Override
            public void onReinitData() {
                scriptStatus.set(ScriptCalculationStatus.REQUIRED_CALCULATION);
            }

            @Override
            public void onError(String message) {
                scriptStatus.set(ScriptCalculationStatus.HAS_ERRORS);
            }

            @Override
            public void onScriptClose() {
                scriptStatus.set(ScriptCalculationStatus.CLOSED);
            }
        });
    }

    @Override
    public String name() {
        return script.takeScriptName();
    }

    @Override
    public ScriptCalculationStatus calculationStatus() {
        // Runtime errors take precedence but leave the stored state unchanged.
        if (script.hasRuntimeErrors()) {
            return ScriptCalculationStatus.HAS_ERRORS;
        }
        if (scriptStatus.get() == ScriptCalculationStatus.REQUIRED_CALCULATION) {
            ScriptCoreApi core = script.getScriptCoreApi();
            ScriptDataAccessApi dataAccessApi = script.getScriptDataAccessApi();

            // Calculation counts as done once the script reaches the last real bar plus the right
            // expansion. For example, with last real index 99 and expansion 5, the state becomes
            // CALCULATED at last calculated index 104 or higher.
            if (script.takeLastCalculatedIndex() >= dataAccessApi.getLastRealIndex() + core.getRightExpansion()) {
                scriptStatus.set(ScriptCalculationStatus.CALCULATED);
            }
        }
        return scriptStatus.get();
    }

    @Override
    public ScriptPublicApi script() {
        return script;
    }
}
