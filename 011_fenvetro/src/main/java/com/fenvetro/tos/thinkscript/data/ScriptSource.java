package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptType;

import java.util.Set;

/**
 * Adds name listing and type lookup by name to a script collection.
 */
public interface ScriptSource extends ScriptCollection {
    /**
     * Returns names of all scripts in this collection.
     */
    Set<String> names();

    /** Get type of script by its name. */
    ScriptType getType(String name);
}
