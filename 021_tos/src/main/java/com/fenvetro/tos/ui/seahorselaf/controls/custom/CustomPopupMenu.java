/*
 * A popup menu that holds three bound styling references: font settings, a color-scheme getter and
 * a menu size-scheme getter. Nothing here reads them. Each setter only stores a new instance and
 * fires a PropertyChangeEvent, so listeners learn of the change.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.JPopupMenu;

public class CustomPopupMenu extends JPopupMenu {

    private FontSettings fontSettings;
    private ResourceGetter<PopupColorScheme> colorSchemeGetter;
    private ResourceGetter<PopupMenuSizeScheme> sizeSchemeGetter;

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings fontSettings) {

        // Calls with the same instance return before the event. The change is published as
        // fontScheme, not as fontSettings.
        if (this.fontSettings == fontSettings)
            return;

        var oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public ResourceGetter<PopupColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<PopupColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter)
            return;

        var oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<PopupMenuSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<PopupMenuSizeScheme> sizeSchemeGetter)
    {

        // This is a reference comparison only. Any different getter instance is stored and passed
        // on to firePropertyChange, even if it would produce the same sizes.
        if (this.sizeSchemeGetter == sizeSchemeGetter)
            return;

        var oldScheme = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldScheme, sizeSchemeGetter);
    }

}
