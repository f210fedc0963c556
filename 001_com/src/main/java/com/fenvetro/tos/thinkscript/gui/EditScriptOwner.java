package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.TSLanguageStrategy;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardOperator;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.script.ScriptEssence;

import java.awt.Window;

import org.jetbrains.annotations.NotNull;

/**
 * The dialog or page that holds a script editor panel: it says which language and which studies
 * the script is written against, where the reference is, and how the editor looks.
 */
public interface EditScriptOwner {
    /**
     * The window the editor is shown in.
     */
    Window getWindow();

    String getThinkscriptReferenceUrl();

    ScriptEditorConfigurationProvider getScriptEditorConfigurationProvider();

    ThinkScriptLafOwner getLafOwner();

    /**
     * The user's own scripts, which the script may call.
     */
    @NotNull
    ScriptSource getScriptSource();

    /**
     * The predefined studies the script may call.
     */
    StudiesGroups getPredefinedScripts();

    ScriptCollection getPredefinedScriptsCollection();

    TSLanguageStrategy getLanguageStrategy();

    /**
     * An instance of the script ready to calculate, or null when it does not compile.
     */
    ThinkScriptBase compile(ScriptEssence essence);

    /**
     * Whether the condition wizard may offer the operator.
     */
    boolean isValidWizardOperator(WizardOperator operator);
}
