/*
 * A Swing tooltip that holds font settings and color and size scheme getters as bound properties,
 * so listeners on the component are told when any of the three is replaced. Each setter stores the
 * new value and fires a property change carrying the old and new value.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToolTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ToolTipSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.JToolTip;

public class CustomTooltip extends JToolTip {
    private FontSettings fontSettings;
    private ResourceGetter<ToolTipColorScheme> colorSchemeGetter;
    private ResourceGetter<ToolTipSizeScheme> sizeSchemeGetter;

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    /**
     * Compares by reference, so passing the same instance fires nothing, while an equal but
     * distinct object still fires. The event is named "fontScheme", and listeners must use that
     * name.
     */
    public void setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings) return;
        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public ResourceGetter<ToolTipColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<ToolTipColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) return;
        ResourceGetter<ToolTipColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<ToolTipSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    /**
     * Uses the same reference check as the other setters. On first assignment the event carries
     * null as its old value.
     */
    public void setSizeSchemeGetter(ResourceGetter<ToolTipSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) return;
        ResourceGetter<ToolTipSizeScheme> oldScheme = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldScheme, sizeSchemeGetter);
    }
}
