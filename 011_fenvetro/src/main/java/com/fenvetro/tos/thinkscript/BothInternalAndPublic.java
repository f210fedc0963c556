/*
 * Gives a script its data and core APIs, its bar positions, and a way to restart the folding
 * iteration counter.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;

public interface BothInternalAndPublic {

    ScriptDataAccessApi getScriptDataAccessApi();

    ScriptCoreApi getScriptCoreApi();

    void resetFoldingIterationCounter(int iterationCounterStartIndex);

    int getCurrentBarIndex();

    int getFirstCalculationBar();

    int getFirstVisibleBar();

}
