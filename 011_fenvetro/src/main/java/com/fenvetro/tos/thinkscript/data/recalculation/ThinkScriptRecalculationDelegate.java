/*
 * Holds the recalculation state that a script shares with its listeners: the function data
 * sources, a state helper, the script properties and the script data. Index queries go to the
 * helper, with the once-per-bar and full-range flags from the properties and the primary data
 * access. Listeners are added one at a time and notified on demand. They are told once that the
 * script is closing, after its data has been released.
 */
package com.fenvetro.tos.thinkscript.data.recalculation;

import com.fenvetro.tos.thinkscript.data.RecalculationStateHelper;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.data.TSRecalculationListener;
import com.fenvetro.tos.thinkscript.data.UnsafeTestCounter;
import com.fenvetro.tos.thinkscript.data.internal.FunctionDataSourcesSupport;
import com.fenvetro.tos.thinkscript.runtime.data.ScriptData;
import com.fenvetro.util.ListenersUtils;

import java.util.function.Consumer;

public class ThinkScriptRecalculationDelegate {

    /**
     * Two counters are created per delegate, and the getters at the end return these same
     * instances.
     */
    private final UnsafeTestCounter recalculateCommonTestCounter = new UnsafeTestCounter();
    private final UnsafeTestCounter testCalculateBar = new UnsafeTestCounter();

    private final FunctionDataSourcesSupport functionDataSources;

    private final RecalculationStateHelper recalcHelper;

    private final ScriptProperties scriptProperties;

    private final ScriptData scriptData;

    private final ListenersUtils<TSRecalculationListener> listeners = new ListenersUtils<>();

    public ThinkScriptRecalculationDelegate(
        FunctionDataSourcesSupport functionDataSources,
        RecalculationStateHelper recalcHelper,
        ScriptProperties scriptProperties,
        ScriptData scriptData
    ) {
        this.functionDataSources = functionDataSources;
        this.recalcHelper = recalcHelper;
        this.scriptProperties = scriptProperties;
        this.scriptData = scriptData;
    }

    public void resetRecDataSources() {
        functionDataSources.clear();
    }

    /**
     * The order matters: the external registry is closed and the data disposed before listeners
     * receive onScriptClose. The list is then cleared, so later notifyListeners calls reach no
     * one.
     */
    public void onClose() {
        scriptData.getExternalRegistry().close();
        scriptData.dispose();

        listeners.forEach(TSRecalculationListener::onScriptClose);
        listeners.clear();
    }

    /**
     * Adds to the listener list rather than replacing it, and rejects null.
     */
    public void setRecalculationListener(TSRecalculationListener recalculationListener) {
        if (recalculationListener == null) throw new IllegalArgumentException("Listener can't be null");
        listeners.add(recalculationListener);
    }

    /**
     * One below the first index not yet calculated: 10 gives 9, and 0 gives -1 when nothing has
     * been calculated.
     */
    public int takeLastCalculatedIndex() {
        return recalcHelper.getFirstNotCalculatedIndex() - 1;
    }

    public void reinitData() {
        throw new UnsupportedOperationException("Not supported");
    }

    public int takeInvalidIndex() {
        return recalcHelper.takeInvalidIndex(
            scriptProperties.isOncePerBar(),
            scriptProperties.isFullRange(),
            scriptData.getPrimaryDataAccess()
        );
    }

    public void notifyListeners(Consumer<TSRecalculationListener> action) {
        listeners.forEach(action);
    }

    public UnsafeTestCounter getTestCalculateBar() {
        return testCalculateBar;
    }

    public UnsafeTestCounter getRecalculateCommonTestCounter() {
        return recalculateCommonTestCounter;
    }
}
