package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;

/**
 * A check the script editor runs on the script besides compiling it, for example against the
 * symbol or the aggregation period the script will run on.
 */
public interface ScriptValidator {
    /**
     * Returns the errors found; an empty list means the script passes.
     */
    IListScriptingException validate(ScriptDefinition scriptDefinition);
}
