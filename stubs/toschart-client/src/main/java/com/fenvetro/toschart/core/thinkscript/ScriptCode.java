// Stand-in for the chart engine (com.fenvetro.toschart): a user's thinkScript as charts use it.
package com.fenvetro.toschart.core.thinkscript;

import com.fenvetro.toschart.script.ScriptEssence;

import java.io.Serializable;

/**
 * A script under the name the user sees; its id is the name of its essence.
 */
public class ScriptCode implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String currentName;
    private final ScriptEssence essence;

    public ScriptCode(String currentName, ScriptEssence essence) {
        this.currentName = currentName;
        this.essence = essence;
    }

    public String getId() {
        return essence.getName();
    }

    public String getCurrentName() {
        return currentName;
    }

    public ScriptEssence getEssence() {
        return essence;
    }

    @Override
    public String toString() {
        return "ScriptCode{id='" + getId() + "', name='" + currentName + "'}";
    }
}
