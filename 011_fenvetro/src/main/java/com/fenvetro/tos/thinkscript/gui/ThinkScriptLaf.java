package com.fenvetro.tos.thinkscript.gui;

import java.awt.Color;
import java.awt.Font;

/**
 * The look of thinkScript code and of the script editor: the colors of the parts of the code and
 * of the selection, and the font of the editor's controls.
 */
public interface ThinkScriptLaf {
    /**
     * The color of a named part of the code: "default", "comment", "constant", "command",
     * "price", "variable", "plot", "number", "highlighted", "errorForeground" or
     * "errorBackground".
     */
    Color getThinkScriptColor(String key);

    Font getControlsFont();

    Color getSelectionBackground();

    Color getSelectionForeground();
}
