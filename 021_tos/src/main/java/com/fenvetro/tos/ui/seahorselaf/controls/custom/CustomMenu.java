/*
 * Extends the menu-bar JMenu to carry two font settings, one for the menu text and one for
 * accelerator text, along with getters for a color scheme and a size scheme. Each setter returns
 * early when handed the instance it already holds; otherwise it stores the value and fires a
 * property change. All four fields start null because the constructors only pass their arguments
 * to JMenu. The popup origin is still JMenu's own.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Point;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * Visual representation of a menu on menu bar.
 */
@SuppressWarnings("unused")
public class CustomMenu extends JMenu {
    private FontSettings fontSettings;
    /**
     * A second font setting kept apart from fontSettings, named for accelerator text; it is only
     * stored and returned here.
     */
    private FontSettings accFontSettings;
    private ResourceGetter<MenuItemColorScheme> colorSchemeGetter;
    private ResourceGetter<MenuItemSizeScheme> sizeSchemeGetter;

    /**
     * None of the constructors touch the styling fields, so a menu created from a String or an
     * Action has no fonts or schemes until the setters are called.
     */
    public CustomMenu() {
        super();
    }

    public CustomMenu(String s) {
        super(s);
    }

    public CustomMenu(Action a) {
        super(a);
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
        // The identity check compares against accFontSettings only, so changing the main font
        // settings does not affect whether this setter fires.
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
        if (this.sizeSchemeGetter == sizeSchemeGetter) return;
        ResourceGetter<MenuItemSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

    /**
     * Returns JMenu's own origin unchanged, so popups open where standard Swing places them.
     */
    @Override
    protected Point getPopupMenuOrigin() {
        return super.getPopupMenuOrigin();
    }
}
