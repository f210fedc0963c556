package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Customized toggle with its own font settings and color scheme.
 *
 * @see Toggle
 * @see ToggleColorScheme
 * @see FontSettings
 */
public class CustomToggle extends Toggle {

    /**
     * Current fontSettings, applied in this component.
     *
     * @see #getFontSettings()
     * @see #setFontSettings(FontSettings)
     * @see FontSettings
     */
    private FontSettings fontSettings;

    /**
     * Current color scheme, applied in this component.
     *
     * @see #getColorSchemeGetter()
     * @see #setColorSchemeGetter(ResourceGetter)
     * @see ToggleColorScheme
     */
    private ResourceGetter<ToggleColorScheme> colorSchemeGetter;


    /**
     * Creates a toggle with the specified off and on texts.
     */
    public CustomToggle(String offText, String onText) {
        super(offText, onText);
    }

    /**
     * Creates a simple toggle button.
     *
     * @param onText text used when button is toggled/on
     */
    public CustomToggle(String onText) {
        super(onText);
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    /**
     * This returns this for chaining, even when the value is unchanged and no event fires.
     * Settings are compared by identity, and the event is named "fontScheme".
     */
    public CustomToggle setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings) {
            return this;
        }

        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
        return this;
    }

    public ResourceGetter<ToggleColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    /**
     * This also returns this whether or not the getter changed. The event fires only when a
     * different instance is set.
     */
    public CustomToggle setColorSchemeGetter(ResourceGetter<ToggleColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) {
            return this;
        }

        ResourceGetter<ToggleColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
        return this;
    }

    /**
     * Tooltip placement is delegated so that it matches the other custom controls.
     */
    @Override
    public Point getToolTipLocation(MouseEvent event) {
        return CustomTooltipLocationProvider.calculateToolTipLocation(event, this);
    }
}
