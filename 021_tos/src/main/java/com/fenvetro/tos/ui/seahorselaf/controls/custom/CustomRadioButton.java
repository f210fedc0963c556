/*
 * A radio button that carries a color-scheme getter, font settings and a layout-size getter as
 * bound properties; the layout-size getter pair is required by LayoutSizeAdjustable. The
 * constructors fill JRadioButton's text, icon and selected slots with null or false where no value
 * is supplied. Tooltip location is delegated to CustomTooltipLocationProvider.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

public class CustomRadioButton extends JRadioButton implements LayoutSizeAdjustable {

    private ResourceGetter<RadioButtonColorScheme> colorSchemeGetter;
    private FontSettings fontSettings;
    private ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter;

    /**
     * Equivalent to JRadioButton(): no text, no icon and an unselected state.
     */
    public CustomRadioButton() {
        super(null, null, false);
    }

    /**
     * JRadioButton takes text, icon and other settings from the Action's properties.
     */
    public CustomRadioButton(Action a)
    {
        super(a);
    }

    public CustomRadioButton(Icon icon) {
        super(null, icon, false);
    }

    public CustomRadioButton(Icon icon, boolean selected) {
        super(null, icon, selected);
    }

    public CustomRadioButton(String text) {
        super(text, null, false);
    }

    public CustomRadioButton(String text, boolean selected) {
        super(text, null, selected);
    }

    public CustomRadioButton(String text, Icon icon) {
        super(text, icon, false);
    }

    public CustomRadioButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    public ResourceGetter<RadioButtonColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<RadioButtonColorScheme> colorSchemeGetter)
    {
        // This setter has no early return. Even so, firePropertyChange drops the event when old
        // and new are equal and non-null, so setting the same getter again stays silent.
        var oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings fontSettings) {
        // Change detection again relies on firePropertyChange, and the event is named fontScheme.
        var oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    @Override
    public ResourceGetter<LayoutSizeScheme> getLayoutSizeSchemeGetter() {
        return layoutSizeSchemeGetter;
    }

    @Override
    public void setLayoutSizeSchemeGetter(ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter)
    {
        // An identity guard runs before the event, so a repeated call with the instance already
        // held does nothing.
        if (this.layoutSizeSchemeGetter == layoutSizeSchemeGetter)
            return;

        var oldScheme = this.layoutSizeSchemeGetter;
        this.layoutSizeSchemeGetter = layoutSizeSchemeGetter;
        firePropertyChange("layoutSizeSchemeGetter", oldScheme, layoutSizeSchemeGetter);
    }

    @Override
    public Point getToolTipLocation(MouseEvent event)
    {
        return CustomTooltipLocationProvider.calculateToolTipLocation(event, this);
    }

}
