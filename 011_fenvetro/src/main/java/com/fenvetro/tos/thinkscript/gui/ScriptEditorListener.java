package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;

/**
 * Told by the script editor what happens to the text it shows: every edit, every finished
 * compilation and every failure of the editor itself.
 */
public interface ScriptEditorListener {
    /**
     * The editor failed on something other than the script, for example while compiling it.
     */
    void onError(Throwable e);

    /**
     * The text changed; a compilation of the new text follows.
     */
    void onScriptChange();

    /**
     * A compilation of the current text finished. errors is empty when the script compiled;
     * callStack holds the calls the script makes, and wizardModel describes the script for the
     * condition wizard. Either may be null when the script did not compile.
     */
    void onCompilationFinished(IListScriptingException errors, FunctionCallStack callStack, WizardModel wizardModel);
}
