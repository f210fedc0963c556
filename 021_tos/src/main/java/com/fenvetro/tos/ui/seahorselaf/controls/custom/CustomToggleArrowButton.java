/*
 * Extends the toggle arrow button with font settings and a color scheme getter. Both are stored
 * and announced as bound property changes named "fontScheme" and "colorSchemeGetter". Tooltip
 * placement comes from the shared tooltip location helper.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.gui.widgets.ToggleArrowButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleArrowButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Customized ToggleArrowButton.
 *
 * @see ToggleArrowButton
 * @see ToggleArrowButtonColorScheme
 * @see FontSettings
 */
public class CustomToggleArrowButton extends ToggleArrowButton {

    /**
     * Current fontSettings, applied in this component.
     *
     * @see #getFontSettings()
     * @see #setFontSettings(FontSettings)
     * @see FontSettings
     */
    private FontSettings fontSettings;

    /**
     * Current color scheme getter, applied in this component.
     *
     * @see #getColorSchemeGetter()
     * @see #setColorSchemeGetter(ResourceGetter)
     * @see ToggleArrowButtonColorScheme
     */
    private ResourceGetter<ToggleArrowButtonColorScheme> colorSchemeGetter;

    /**
     * Both arguments go unchanged to the parent, and the styling fields start null until their
     * setters are called.
     */
    public CustomToggleArrowButton(String text, DisableMode disableMode) {
        super(text, disableMode);
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    /**
     * Identity check: only a different instance is stored. An equal but distinct instance is
     * stored too, but produces no event, because the standard support drops equal old and new
     * values.
     */
    public void setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings) {
            return;
        }

        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public ResourceGetter<ToggleArrowButtonColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    /**
     * Returns early on the same instance. The event carries the old getter, which is null on the
     * first assignment.
     */
    public void setColorSchemeGetter(ResourceGetter<ToggleArrowButtonColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) {
            return;
        }

        ResourceGetter<ToggleArrowButtonColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    /**
     * The tooltip point comes from the shared helper, given the mouse event and this button.
     */
    @Override
    public Point getToolTipLocation(MouseEvent event) {
        return CustomTooltipLocationProvider.calculateToolTipLocation(event, this);
    }
}
