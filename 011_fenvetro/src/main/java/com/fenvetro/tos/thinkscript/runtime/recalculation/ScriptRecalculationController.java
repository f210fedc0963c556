/*
 * Connects a script's reset callbacks to the repository's primary time machine. reinitData
 * subscribes an internal listener and hands it the current source. The listener then turns
 * repository events into either a reset from a bar index or a complete reset. dispose unsubscribes
 * only if reinitData has run.
 */
package com.fenvetro.tos.thinkscript.runtime.recalculation;

import com.fenvetro.tos.thinkscript.data.ResetListener;
import com.fenvetro.tos.thinkscript.runtime.AbstractData;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.Timeline;
import com.fenvetro.tos.thinkscript.runtime.data.DataUpdateListener;
import com.fenvetro.tos.thinkscript.runtime.data.ScriptDataRepository;

public class ScriptRecalculationController {

    private final ScriptDataRepository dataRepository;
    private final ScriptResetUpdateListener currentTimeMachineListener;
    /**
     * Set by the first reinitData, and it guards against unsubscribing without a subscription.
     */
    private boolean wasInitialized;

    public ScriptRecalculationController(ResetListener script, ScriptDataRepository dataRepository, String name, ScriptRecalculationWatchdog recalculationWatchDog) {
        this.dataRepository = dataRepository;
        // The listener has no time machine until reinitData supplies one.
        this.currentTimeMachineListener = new ScriptResetUpdateListener(script, null, name, recalculationWatchDog);
    }

    public void reinitData() {
        // Skips resubscribing when the repository's primary is the very object the listener
        // already uses.
        if (wasInitialized && dataRepository.getPrimaryTimeMachine() == currentTimeMachineListener.timeMachine) {
            return;
        }
        ITimeMachine currentTimeMachine = dataRepository.subscribePrimary(currentTimeMachineListener);
        // Telling the listener about the source stores it, notifies the watchdog and fully resets
        // the script.
        currentTimeMachineListener.onDataSourceChange(currentTimeMachine);
        wasInitialized = true;
    }

    public void dispose() {
        if (wasInitialized) {
            dataRepository.unsubscribePrimary(currentTimeMachineListener);
        }
    }

    private static class ScriptResetUpdateListener implements DataUpdateListener {
        private final ResetListener resetListener;
        private Timeline timeMachine;
        private final String name;
        private final ScriptRecalculationWatchdog watchdog;

        private ScriptResetUpdateListener(ResetListener resetListener, ITimeMachine timeMachine, String name, ScriptRecalculationWatchdog watchdog) {
            this.resetListener = resetListener;
            this.timeMachine = timeMachine;
            this.name = name;
            this.watchdog = watchdog;
        }

        @Override
        public void onIncrementalChange(Timeline source) {
            // Resets from the last bar of the stored time machine, not the source argument. For
            // example, size 250 resets from 249.
            int index = timeMachine.getSize() - 1;
            resetListener.resetByPrimarySignal(index);
        }

        @Override
        public void onError(Timeline source) {
            // Errors, corporate-action changes and full data changes all discard every calculated
            // value.
            resetListener.resetCompletely();
        }

        @Override
        public void onCorpActionsChange(Timeline source) {
            resetListener.resetCompletely();
        }

        @Override
        public void onDataChanged(Timeline source, int new_changed_from) {
            // Resets only from the first changed bar onward.
            resetListener.resetByPrimarySignal(new_changed_from);
        }

        @Override
        public void onFullDataChange(Timeline source) {
            resetListener.resetCompletely();
        }

        @Override
        public String toString() {
            return "ScriptResetUpdateListener for " + name;
        }

        @Override
        public void onDataSourceChange(Timeline newSource) {
            this.timeMachine = newSource;
            // The new source must be an AbstractData, or this cast fails.
            watchdog.onPrimaryTimeMachineChange((AbstractData) newSource);
            resetListener.resetCompletely();
        }
    }
}
