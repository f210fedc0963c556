// Stand-in for the chart engine (com.fenvetro.toschart): the user's scripts that charts and the
// thinkScript editor see.
package com.fenvetro.toschart.script;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user's scripts by id, and which of them are candlestick patterns, filled from the provider
 * when made. The external calls take in changes that the provider already holds, so they change
 * only this storage.
 */
public class UserScriptsStorage {
    private final Map<String, ScriptCode> scripts = new LinkedHashMap<>();
    private final Set<String> candlestickIds = new HashSet<>();

    public UserScriptsStorage(ScriptConfigurationProvider provider) {
        for (ScriptCode script : provider.getScriptRepository()) {
            scripts.put(script.getId(), script);
        }
        candlestickIds.addAll(provider.getCandlestickRepository());
    }

    /**
     * Returns the ids of the scripts, in the order they came.
     */
    public synchronized List<String> getUserScriptsIds() {
        return new ArrayList<>(scripts.keySet());
    }

    /**
     * Adds the script, or replaces the one with its id, marked as a candlestick pattern or not.
     */
    public synchronized void saveScriptExternal(ScriptCode script, boolean candlestick) {
        scripts.put(script.getId(), script);
        if (candlestick) {
            candlestickIds.add(script.getId());
        } else {
            candlestickIds.remove(script.getId());
        }
    }

    public synchronized void removeScriptByIdExternal(String id) {
        scripts.remove(id);
        candlestickIds.remove(id);
    }
}
