package com.fenvetro.tos.thinkscript.data.recalculation;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.version.IRecalculationController;

/**
 * Requests recalculation when the script's invalid index does not exceed the last real index of its data.
 */
public class InvalidIndexRecalculationController implements IRecalculationController {

    private final ScriptPublicApi script;

    /**
     * Create     {@code InvalidIndexRecalculationController} with params
     *
     * @param script  script to check
     */
    public InvalidIndexRecalculationController(ScriptPublicApi script) {
        this.script = script;
    }

    /**
     * The only field is the final script reference, so onRecalculate and reset have no state to
     * update.
     */
    @Override
    public void onRecalculate() {
        // Do nothing
    }

    @Override
    public boolean isRecalculationNeeded() {
        ScriptDataAccessApi core = script.getScriptDataAccessApi();
        int lastRealIndex = core.getLastRealIndex();
        // The comparison is inclusive, so an invalid index equal to the last real index still asks
        // for recalculation.
        int scriptInvalidIndex = script.takeInvalidIndex();
        return lastRealIndex >= scriptInvalidIndex;
    }

    @Override
    public void reset() {
        /* ignore */
    }
}
