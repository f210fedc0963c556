package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.data.ScriptSource;

/**
 * What the script editor takes from the program around it: where the language reference is and
 * which user scripts a script may call.
 */
public interface ScriptEditorConfiguration {
    /**
     * The address of the thinkScript reference that the editor's help opens.
     */
    String getThinkscriptReferenceUrl();

    /**
     * The user's own scripts, which a script in the editor may call by name.
     */
    ScriptSource getScriptSource();
}
