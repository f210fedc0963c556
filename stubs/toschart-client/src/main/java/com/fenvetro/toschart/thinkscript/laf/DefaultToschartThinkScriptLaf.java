// Stand-in for the chart engine (com.fenvetro.toschart): the look of thinkScript code and its
// editor, taken from the Swing defaults.
package com.fenvetro.toschart.thinkscript.laf;

import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.UIDefaults;

/**
 * Every color and font comes from the given defaults; the host program's subclass replaces what it
 * styles itself.
 */
public class DefaultToschartThinkScriptLaf implements ThinkScriptLaf {
    private static final String COLOR_KEY_PREFIX = "ThinkScript.color.";

    private final UIDefaults defaults;
    private final PaletteLookAndFeel paletteLookAndFeel;
    private final DialogLookAndFeel dialogLookAndFeel;

    public DefaultToschartThinkScriptLaf(UIDefaults defaults, PaletteLookAndFeel paletteLookAndFeel,
                                         DialogLookAndFeel dialogLookAndFeel) {
        this.defaults = defaults;
        this.paletteLookAndFeel = paletteLookAndFeel;
        this.dialogLookAndFeel = dialogLookAndFeel;
    }

    public PaletteLookAndFeel getPaletteLookAndFeel() {
        return paletteLookAndFeel;
    }

    public DialogLookAndFeel getDialogLookAndFeel() {
        return dialogLookAndFeel;
    }

    /**
     * The theme color of a thinkScript color index, or the given color when the theme has none for
     * it.
     */
    public Color getColor(Color defaultColor, int index) {
        Color themeColor = defaults.getColor(COLOR_KEY_PREFIX + index);
        return themeColor != null ? themeColor : defaultColor;
    }

    /**
     * The color of a named part of the code, such as a keyword.
     */
    @Override
    public Color getThinkScriptColor(String key) {
        Color color = defaults.getColor(COLOR_KEY_PREFIX + key);
        return color != null ? color : defaults.getColor("TextPane.foreground");
    }

    @Override
    public Font getControlsFont() {
        return defaults.getFont("Label.font");
    }

    public Font getTextNoteFont() {
        return defaults.getFont("TextPane.font");
    }

    public Color getBorderColor() {
        return defaults.getColor("Separator.foreground");
    }

    public Color getSeparatorLineColor() {
        return defaults.getColor("Separator.foreground");
    }

    public Icon getDropDownIcon() {
        return defaults.getIcon("Menu.arrowIcon");
    }

    public Color getVerticalLineColor() {
        return defaults.getColor("Separator.foreground");
    }

    @Override
    public Color getSelectionBackground() {
        return defaults.getColor("TextPane.selectionBackground");
    }

    @Override
    public Color getSelectionForeground() {
        return defaults.getColor("TextPane.selectionForeground");
    }

    public Color getHighlightLineColor() {
        return defaults.getColor("TextPane.selectionBackground");
    }

    public Color getChangesHistoryDropdownHoverColor() {
        return defaults.getColor("MenuItem.selectionBackground");
    }

    public Color getChangesHistoryNotificationColor() {
        return defaults.getColor("Label.foreground");
    }

    public Color getChangesHistoryRevisionsNumColor() {
        return defaults.getColor("Label.foreground");
    }
}
