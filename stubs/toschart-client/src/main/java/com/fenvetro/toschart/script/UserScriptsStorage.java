// Stand-in for the chart engine (com.fenvetro.toschart): the user's scripts that charts and the
// thinkScript editor see.
package com.fenvetro.toschart.script;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The user's scripts by id, and which of them are candlestick patterns, filled from the provider
 * when made. The external calls take in changes that the provider already holds, so they change
 * only this storage.
 */
public class UserScriptsStorage {
    private final Map<String, ScriptCode> scripts = new LinkedHashMap<>();
    private final Set<String> candlestickIds = new HashSet<>();
    private final ScriptConfigurationProvider provider;

    public UserScriptsStorage(ScriptConfigurationProvider provider) {
        this.provider = provider;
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
    public synchronized Optional<ScriptCode> findUserScriptById(String id) {
        return Optional.ofNullable(scripts.get(id));
    }

    public synchronized Optional<ScriptCode> findUserScriptByName(String name) {
        for (ScriptCode script : scripts.values()) {
            if (script.getCurrentName().equals(name)) {
                return Optional.of(script);
            }
        }
        return Optional.empty();
    }

    public boolean containsName(String name) {
        return findUserScriptByName(name).isPresent();
    }

    public synchronized List<String> getUserScriptsNames() {
        List<String> names = new ArrayList<>();
        for (ScriptCode script : scripts.values()) {
            names.add(script.getCurrentName());
        }
        return names;
    }

    /**
     * Keeps the script and hands it to the provider to store, as a candlestick pattern or a plain
     * script.
     */
    public void saveScript(ScriptCode script, boolean candlestick) {
        saveScriptExternal(script, candlestick);
        if (candlestick) {
            provider.saveUserCandlestickPattern(script);
        } else {
            provider.setScript(script);
        }
    }

    /**
     * The user's scripts as thinkScript sees them, by their current names; names are matched
     * ignoring case.
     */
    public ScriptSource toUserStudiesScriptSource() {
        return new ScriptSource() {
            @Override
            public Set<String> names() {
                return new HashSet<>(getUserScriptsNames());
            }

            @Override
            public ScriptType getType(String name) {
                return findUserScriptByName(name).map(script -> script.getEssence().takeScriptType()).orElse(null);
            }

            @Override
            public String getRealName(String anyName) {
                for (String name : getUserScriptsNames()) {
                    if (name.equalsIgnoreCase(anyName)) {
                        return name;
                    }
                }
                return null;
            }

            @Override
            public String getBody(String name) {
                String realName = getRealName(name);
                return realName == null ? null : findUserScriptByName(realName).map(script -> script.getEssence().getBody()).orElse(null);
            }
        };
    }
}
