package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.TSRecalculationListener;
import com.fenvetro.tos.thinkscript.data.UnsafeTestCounter;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;

public interface ScriptPublicRecalculationApi {

    /**
     * Structure is changed
     */
    void calculateScriptAndProfiles();

    @Deprecated
    void calculateOnlyScript();

    /**
     * Data is not changed
     */
    void resetRecDataSources();

    void onClose();

    /**
     * A calculation stopped through interrupt() surfaces here as ThinkScriptInterruptionException.
     */
    void calculateBarsUntil(int index) throws ThinkScriptInterruptionException;

    /**
     * HistoryRecalculationListener is passed here and serves a communication aim
     * to know what's changing. For plot names.
     */
    void setRecalculationListener(TSRecalculationListener listener);

    int takeLastCalculatedIndex();

    /**
     * Everything is changed, for "double charts" when aggregation period is changed
     */
    @Deprecated
    void resetCompletely();

    /**
     * Input is changed or event reference change (refresh).
     */
    void reinitData();

    int takeInvalidIndex();

    /**
     * Counters exposed for tests.
     */
    UnsafeTestCounter getRecalculateCommonTestCounter();

    UnsafeTestCounter getTestCalculateBar();
}
