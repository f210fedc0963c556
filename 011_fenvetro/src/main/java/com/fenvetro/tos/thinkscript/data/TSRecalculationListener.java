/*
 * Callbacks for script recalculation: per-bar calculation (the only one allowed to throw), resets,
 * data reinitialisation, calls, debug values, errors and closing.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

public interface TSRecalculationListener {
    void onCalculateBar(int bar) throws ThinkScriptArgumentException;
    void onReset(int lastIndex);

    void onReinitData();

    void onCall(String key);

    void onDebug(int id, double value);

    void onError(String string);

    void onScriptClose();
}
