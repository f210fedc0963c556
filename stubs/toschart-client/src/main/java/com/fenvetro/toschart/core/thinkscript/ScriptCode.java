// Stand-in for the chart engine (com.fenvetro.toschart): a user's thinkScript as charts use it.
package com.fenvetro.toschart.core.thinkscript;

import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.script.ScriptEssence;

import java.io.Serializable;
import java.util.UUID;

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

    /**
     * A script with a new random id.
     */
    public static ScriptCode generateNewId(String name, String body, ScriptType scriptType) {
        return new ScriptCode(name, new ScriptEssence(formatUuid(UUID.randomUUID()), body, scriptType));
    }

    /**
     * The id form of a UUID.
     */
    public static String formatUuid(UUID uuid) {
        return uuid.toString();
    }

    public String getId() {
        return essence.getName();
    }

    public String getCurrentName() {
        return currentName;
    }

    public String getBody() {
        return essence.getBody();
    }

    public ScriptEssence getEssence() {
        return essence;
    }

    @Override
    public String toString() {
        return "ScriptCode{id='" + getId() + "', name='" + currentName + "'}";
    }
}
