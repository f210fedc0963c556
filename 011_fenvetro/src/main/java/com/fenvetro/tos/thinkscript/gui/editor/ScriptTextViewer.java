package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.gui.ScriptTextPane;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.script.ScriptType;

/**
 * Shows a script's code, colored, without letting it be edited.
 */
public class ScriptTextViewer extends ScriptTextPane {

    /**
     * The language strategy and script type are those the code is written for; the strategy names
     * the functions to color.
     */
    public ScriptTextViewer(LanguageStrategy languageStrategy, ScriptType scriptType, ThinkScriptLaf laf) {
        super(languageStrategy, laf);
        getTextPane().setEditable(false);
    }
}
