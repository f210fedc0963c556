/*
 * Extends JMenuItem with two font settings, one for the item text and one for accelerator text,
 * and with getters for a color scheme and a size scheme. Each setter skips a repeat of the
 * instance it already holds and otherwise stores the value and fires a property change, which is
 * how listeners learn the item needs restyling. The constructors mirror JMenuItem's and leave
 * every styling field null, so the setters must run before any of these values are present.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

@SuppressWarnings("unused")
public class CustomMenuItem extends JMenuItem {
    /**
     * Font settings for the item text; accFontSettings below is held apart for accelerator text,
     * and neither is applied to the item's font by code here.
     */
    private FontSettings fontSettings;
    private FontSettings accFontSettings;
    private ResourceGetter<MenuItemColorScheme> colorSchemeGetter;
    private ResourceGetter<MenuItemSizeScheme> sizeSchemeGetter;

    public CustomMenuItem() {
        super();
    }

    public CustomMenuItem(Icon icon) {
        super(icon);
    }

    public CustomMenuItem(String text) {
        super(text);
    }

    /**
     * An Action supplies the text, icon and enabled state through JMenuItem, but it does not set
     * any of the styling fields.
     */
    public CustomMenuItem(Action a) {
        super(a);
    }

    public CustomMenuItem(String text, Icon icon) {
        super(text, icon);
    }

    /**
     * mnemonic is a key code passed to JMenuItem, which underlines the matching letter; for
     * example KeyEvent.VK_S on text 'Save' marks the S.
     */
    public CustomMenuItem(String text, int mnemonic) {
        super(text, mnemonic);
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings) return;
        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public FontSettings getAccFontSettings() {
        return accFontSettings;
    }

    public void setAccFontSettings(FontSettings accFontSettings) {
        // Compares by identity, so handing in the instance already held sends no event.
        if (this.accFontSettings == accFontSettings) return;
        FontSettings oldOne = this.accFontSettings;
        this.accFontSettings = accFontSettings;
        firePropertyChange("fontScheme", oldOne, accFontSettings);
    }

    public ResourceGetter<MenuItemColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<MenuItemColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) return;
        ResourceGetter<MenuItemColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<MenuItemSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<MenuItemSizeScheme> sizeSchemeGetter) {
        // Same guard as the other setters: the same instance returns early, and a new one is
        // stored before the event fires, so listeners reading getSizeSchemeGetter already see the
        // new getter.
        if (this.sizeSchemeGetter == sizeSchemeGetter) return;
        ResourceGetter<MenuItemSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }
}
