// Stand-in for the chart engine (com.fenvetro.toschart): helpers for script storages.
package com.fenvetro.toschart.script;

import java.util.List;

public class ScriptStorageUtils {
    private ScriptStorageUtils() {
    }

    /**
     * The names of the user's scripts.
     */
    public static List<String> getUserScriptNames(UserScriptsStorage userScriptsStorage) {
        return userScriptsStorage.getUserScriptsNames();
    }
}
