/*
 * A Swing toggle button that acts as a segment button and keeps font settings plus color and size
 * scheme getters, reporting each change as a bound property event. The color and size accessors
 * come from SegmentButton, as their @Override shows, while the font accessors belong to this
 * class. Tooltip placement is handed to the shared tooltip location helper. The constructors
 * mirror JToggleButton's, and all styling fields start null.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

import lombok.Getter;

public class CustomToggleButton extends JToggleButton implements SegmentButton {

    /**
     * Current fontSettings, applied in this component.
     *
     * @see #getFontSettings()
     * @see #setFontSettings(FontSettings)
     * @see FontSettings
     */
    @Getter
    private FontSettings fontSettings;

    /**
     * Current color scheme getter.
     *
     * @see #getColorSchemeGetter()
     * @see  #setColorSchemeGetter(ResourceGetter)
     * @see ButtonColorScheme
     */
    private ResourceGetter<ButtonColorScheme> colorSchemeGetter;

    /**
     * Current size scheme, applied in this component.
     *
     * @see #getSizeSchemeGetter()
     * @see  #setSizeSchemeGetter(ResourceGetter)
     * @see ButtonSizeScheme
     */
    private ResourceGetter<ButtonSizeScheme> sizeSchemeGetter;

    /**
     * Creates an unselected button with no text or icon, and all styling getters null.
     */
    public CustomToggleButton() {
    }

    public CustomToggleButton(Icon icon) {
        super(icon);
    }

    public CustomToggleButton(Icon icon, boolean selected) {
        super(icon, selected);
    }

    public CustomToggleButton(String text) {
        super(text);
    }

    public CustomToggleButton(String text, boolean selected) {
        super(text, selected);
    }

    /**
     * Text, icon, enabled state and the other properties are taken from the Action, as in
     * JToggleButton.
     */
    public CustomToggleButton(Action a) {
        super(a);
    }

    public CustomToggleButton(String text, Icon icon) {
        super(text, icon);
    }

    public CustomToggleButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    /**
     * Uses an identity comparison, and a change is published as "fontScheme", the name the other
     * custom controls also use.
     */
    public void setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings)
            return;

        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    @Override
    public ResourceGetter<ButtonColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    /**
     * Returns early on the same instance; otherwise fires "colorSchemeGetter" with the old value,
     * which is null before the first assignment.
     */
    @Override
    public void setColorSchemeGetter(ResourceGetter<ButtonColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter)
            return;

        ResourceGetter<ButtonColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;

        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    @Override
    public ResourceGetter<ButtonSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    /**
     * Same pattern for the size getter, published under "sizeSchemeGetter".
     */
    @Override
    public void setSizeSchemeGetter(ResourceGetter<ButtonSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) {
            return;
        }

        ResourceGetter<ButtonSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

    /**
     * The tooltip position comes from the shared helper, based on the mouse event and this button.
     */
    @Override
    public Point getToolTipLocation(MouseEvent event) {
        return CustomTooltipLocationProvider.calculateToolTipLocation(event, this);
    }
}
