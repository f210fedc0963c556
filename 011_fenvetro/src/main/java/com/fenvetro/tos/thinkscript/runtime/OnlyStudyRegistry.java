/*
 * Recalculates a list of thinkScript instances together, one bar at a time. recalculate finds the
 * start index from the external invalid index and the scripts, and resets every script from there.
 * It then advances all scripts bar by bar up to the last real index and then through the remaining
 * bars below the data amount. Last, it runs a second profile pass if any script has profiles
 * without errors. Both bar bounds are read from the first script only.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.data.IProfilesState;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;
import com.fenvetro.tos.thinkscript.data.recalculation.RecalculationLogic;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;

import java.util.Arrays;
import java.util.List;

/**
 * Each thinkScript instance calculation.
 */
public class OnlyStudyRegistry implements StrategyCalculator {
    private final List<ThinkScriptBase> scripts;

    public OnlyStudyRegistry(List<ThinkScriptBase> scripts) {
        this.scripts = scripts;
    }

    public OnlyStudyRegistry(ThinkScriptBase ... scripts) {
        this.scripts = Arrays.asList(scripts);
    }

    /**
     * @param api Core api (not used here)
     * @param externalInvalidIndex External invalid index
     * @throws ThinkScriptInterruptionException If interrupted
     */
    @Override
    public void recalculate(ScriptCoreApi api, int externalInvalidIndex) throws ThinkScriptInterruptionException {
        // An empty list returns here, which the asserts in the fetch helpers depend on.
        if (scripts.isEmpty()) {
            return;
        }

        boolean hasProfiles = false;

        int from = RecalculationLogic.getMinRecalculationIndex(externalInvalidIndex, scripts);

        recalculate2(from);

        for (ThinkScriptBase strategy : scripts) {
            IProfilesState profilesState = strategy.getProfilesState();
            // The flag is OR-ed across scripts, so one qualifying script triggers the second pass
            // for every script, each with its own invalid index.
            hasProfiles |= profilesState.hasProfiles() && !profilesState.hasProfileError(strategy);
        }

        if (hasProfiles) {
            for (ThinkScriptBase strategy : scripts) {
                strategy.getProfilesState().secondCalculateProfiles(strategy.takeInvalidIndex(), strategy);
            }
        }
    }


    /**
     * Recalculation logic for every particular script
     *
     * @param from Recalculation index.
     */
    private void recalculate2(int from) throws ThinkScriptInterruptionException {
        int lastRealIndex = fetchLastRealIndex();
        int size = scripts.size();

        for (int i = 0; i < size; i++) {
            ThinkScriptBase script = scripts.get(i);
            // Every script is reset to the start index before any bar is calculated.
            script.resetByPrimarySignal(from);
            script.getRecalculateCommonTestCounter().increment();
            if (script.asAbstractThinkScriptForTest().scriptLog.isEnabled(from)) {
                script.asAbstractThinkScriptForTest().scriptLog.debug("recalculate from " + from);
            }
        }

        // calculate up until last real
        for (int i = from; i <= lastRealIndex; i++) {
            // The order is bar-major: each bar is calculated for all scripts before the next bar,
            // and scripts with runtime errors are skipped while the others continue.
            int size1 = scripts.size();
            for (int iterator = 0; iterator < size1; iterator++) {
                ThinkScriptBase script = scripts.get(iterator);
                if (!script.hasRuntimeErrors()) {
                    script.calculateBarsUntil(i);
                }
            }
        }

        // calculate after last real
        int dataAmount = fetchDataAmount();
        // Bars past the last real index are processed only when it is positive; for example, last
        // real 99 and data amount 105 calculate bars 100 to 104, while 0 or a negative value skips
        // this block.
        if (lastRealIndex > 0) {
            for (int index = lastRealIndex + 1; index < dataAmount; index++) {
                int size1 = scripts.size();
                for (int i = 0; i < size1; i++) {
                    ThinkScriptBase script = scripts.get(i);
                    if (!script.hasRuntimeErrors()) {
                        script.calculateBarsUntil(index);
                    }
                }
            }

            int size1 = scripts.size();
            for (int i = 0; i < size1; i++) {
                ThinkScriptBase script = scripts.get(i);
                if (script.asAbstractThinkScriptForTest().scriptLog.isEnabled(dataAmount)) {
                    script.asAbstractThinkScriptForTest().scriptLog.debug("recalculated expand to " + dataAmount);
                }
            }
        }
    }

    /**
     * Fetches last real index from the first registered thinkScript instance.
     */
    private int fetchLastRealIndex() {
        // The assert is checked only when assertions are enabled.
        assert !scripts.isEmpty();
        ThinkScriptBase firstStrategy = scripts.get(0);
        return firstStrategy.getScriptDataAccessApi().getLastRealIndex();
    }

    /**
     * Fetches data amount from the first registered thinkScript instance.
     */
    private int fetchDataAmount() {
        assert !scripts.isEmpty();
        ThinkScriptBase firstStrategy = scripts.get(0);
        return firstStrategy.getScriptDataAccessApi().getDataAmount();
    }


}
