/*
 * A radio-button menu item with four bound styling references: main font settings, a second font
 * settings object held as accFontSettings, a color-scheme getter and a size-scheme getter. The
 * constructors pass their arguments straight to JRadioButtonMenuItem. Each setter returns if given
 * the instance already held; otherwise it stores the new one and fires a PropertyChangeEvent.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

public class CustomRadioButtonMenuItem extends JRadioButtonMenuItem {

    private FontSettings fontSettings;
    /**
     * Stored independently of fontSettings, with its own identity guard. Its change events use the
     * same name, fontScheme.
     */
    private FontSettings accFontSettings;
    private ResourceGetter<MenuItemColorScheme> colorSchemeGetter;
    private ResourceGetter<MenuItemSizeScheme> sizeSchemeGetter;

    /**
     * Implicitly calls JRadioButtonMenuItem(), which gives no text, no icon and an unselected
     * state.
     */
    public CustomRadioButtonMenuItem() {}

    public CustomRadioButtonMenuItem(Icon icon) {
        super(icon);
    }

    public CustomRadioButtonMenuItem(String text) {
        super(text);
    }

    /**
     * The superclass takes properties such as text and icon from the Action.
     */
    public CustomRadioButtonMenuItem(Action a) {
        super(a);
    }

    public CustomRadioButtonMenuItem(String text, Icon icon) {
        super(text, icon);
    }

    public CustomRadioButtonMenuItem(String text, boolean selected) {
        super(text, selected);
    }

    public CustomRadioButtonMenuItem(Icon icon, boolean selected) {
        super(icon, selected);
    }

    public CustomRadioButtonMenuItem(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings fontSettings) {

        // Identity check: applying the same FontSettings instance again fires nothing.
        if (this.fontSettings == fontSettings)
            return;

        var oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public FontSettings getAccFontSettings() {
        return accFontSettings;
    }

    public void setAccFontSettings(FontSettings accFontSettings) {
        // Compared only against accFontSettings, so passing the object already used for
        // fontSettings still stores it and fires.
        if (this.accFontSettings == accFontSettings)
            return;

        var oldOne = this.accFontSettings;
        this.accFontSettings = accFontSettings;
        firePropertyChange("fontScheme", oldOne, accFontSettings);
    }

    public ResourceGetter<MenuItemColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(
            ResourceGetter<MenuItemColorScheme> colorSchemeGetter)
    {
        // Reference guard. Null is accepted: it clears the getter and fires an event from the old
        // value to null.
        if (this.colorSchemeGetter == colorSchemeGetter)
            return;

        var oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<MenuItemSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(
            ResourceGetter<MenuItemSizeScheme> sizeSchemeGetter)
    {
        if (this.sizeSchemeGetter == sizeSchemeGetter)
            return;

        var oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

}
