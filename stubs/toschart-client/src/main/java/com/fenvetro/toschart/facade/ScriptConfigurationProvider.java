// Stand-in for the chart engine (com.fenvetro.toschart): where the chart engine keeps the user's
// scripts.
package com.fenvetro.toschart.facade;

import com.fenvetro.tos.thinkscript.gui.ScriptRevisionsProvider;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;

import java.util.Collection;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * The user's scripts and candlestick patterns as the host program stores them.
 */
public interface ScriptConfigurationProvider {
    Collection<ScriptCode> getScriptRepository();

    /**
     * The ids of the scripts that are candlestick patterns.
     */
    Collection<String> getCandlestickRepository();

    void setScript(ScriptCode scriptCode);

    void removeScript(String id);

    void saveUserCandlestickPattern(ScriptCode scriptCode);

    /**
     * The revision history of a script, when the host keeps one for it.
     */
    @NotNull
    Optional<ScriptRevisionsProvider> getRevisionsProvider(@NotNull String scriptUuid);
}
