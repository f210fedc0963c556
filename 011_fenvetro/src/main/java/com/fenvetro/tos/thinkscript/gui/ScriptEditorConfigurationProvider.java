package com.fenvetro.tos.thinkscript.gui;

/**
 * Hands the script editor its configuration and keeps the editor's settings (fonts, sizes,
 * panels) between uses.
 */
public interface ScriptEditorConfigurationProvider {
    ScriptEditorConfiguration takeScriptEditorConfiguration();

    /**
     * Returns the settings stored now.
     */
    EditorSettings takeEditorSettings();

    /**
     * Stores settings, so that the next {@link #takeEditorSettings} returns equal ones.
     */
    void assignEditorSettings(EditorSettings settings);
}
