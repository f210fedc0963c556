/*
 * Script contract that joins the public API and the debug hooks with first-bar initialization, the
 * external registry, name-with-inputs text, strategy state and holder support.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.strategies.BaseStrategy;

public interface ThinkScriptBase extends ScriptPublicApi, ThinkScriptDebugInterface {
    void ensureFirstBarInitialization();

    ExtRegistry getExternals();

    String getNameAndInputs();

    BaseStrategy getStrategyState();

    ScriptHolderSupport getHoldersSupport();
}
