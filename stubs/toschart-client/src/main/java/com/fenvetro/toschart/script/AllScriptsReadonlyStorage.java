// Stand-in for the chart engine (com.fenvetro.toschart): all scripts, read only.
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.ThinkScriptUtils;

public class AllScriptsReadonlyStorage implements ScriptsStorage {
    private final UserScriptsStorage userScriptsStorage;

    public AllScriptsReadonlyStorage(UserScriptsStorage userScriptsStorage) {
        this.userScriptsStorage = userScriptsStorage;
    }

    /**
     * Whether the user has a script of the name or a built-in study has it.
     */
    @Override
    public boolean containsName(String name) {
        return userScriptsStorage.containsName(name) || ThinkScriptUtils.getPreDefinedStudyByName(name) != null;
    }

    /**
     * The name with the lowest number appended, such as "Name1", that no script has.
     */
    public String findNewName(String name) {
        int number = 1;
        while (containsName(name + number)) {
            number++;
        }
        return name + number;
    }
}
