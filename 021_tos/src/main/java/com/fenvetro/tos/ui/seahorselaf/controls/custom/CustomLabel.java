/*
 * Wraps JLabel so it can carry font settings and getters for a color scheme, a size scheme and a
 * layout size scheme, each of which starts null. The setters ignore a repeat of the current
 * instance and otherwise fire a property change carrying the old and new values, which is how
 * listeners learn to restyle the label. The constructors mirror the JLabel ones and add a
 * text-and-icon form. Tooltip placement is handed to CustomTooltipLocationProvider.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Custom version of standard {@link JLabel}.
 */
public class CustomLabel extends JLabel implements LayoutSizeAdjustable {
    private FontSettings fontSettings;
    private ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter;
    private ResourceGetter<LabelSizeScheme> sizeSchemeGetter;
    private ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter;

    public CustomLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    /**
     * JLabel has no text-and-icon constructor, so this one supplies SwingConstants.LEADING to the
     * three-argument form; text 'OK' with an icon therefore lines up at the leading edge, left in
     * a left-to-right layout.
     */
    public CustomLabel(String text, Icon icon) {
        super(text, icon, SwingConstants.LEADING);
    }

    public CustomLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public CustomLabel(String text) {
        super(text);
    }

    public CustomLabel(Icon image, int horizontalAlignment) {
        super(image, horizontalAlignment);
    }

    public CustomLabel(Icon image) {
        super(image);
    }

    /**
     * Creates an empty label with no text and no icon; text, icon and every styling field are set
     * afterwards.
     */
    public CustomLabel() {
        super();
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings fontSettings) {
        // Only the same instance is skipped here; a different FontSettings that equals the old one
        // reaches firePropertyChange, which then drops the event.
        if (this.fontSettings == fontSettings) return;
        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    /**
     * The wildcard accepts a getter for any subtype of ComponentColorScheme, and the getter
     * returns it with that same wildcard type.
     */
    public void setColorSchemeGetter(ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) return;
        ResourceGetter<? extends ComponentColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<LabelSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<LabelSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) return;
        ResourceGetter<LabelSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

    @Override
    public ResourceGetter<LayoutSizeScheme> getLayoutSizeSchemeGetter() {
        return layoutSizeSchemeGetter;
    }

    @Override
    public void setLayoutSizeSchemeGetter(ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter) {
        if (this.layoutSizeSchemeGetter == layoutSizeSchemeGetter) return;
        ResourceGetter<LayoutSizeScheme> oldScheme = this.layoutSizeSchemeGetter;
        this.layoutSizeSchemeGetter = layoutSizeSchemeGetter;
        firePropertyChange("layoutSizeSchemeGetter", oldScheme, layoutSizeSchemeGetter);
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        // The tooltip position is computed by CustomTooltipLocationProvider from the mouse event
        // and this label, in place of the JLabel default.
        return CustomTooltipLocationProvider.calculateToolTipLocation(event, this);
    }
}
