/*
 * Builds a NullableSlider that carries font settings, a slider colour scheme getter and a slider
 * size scheme getter. The constructor passes orientation, min, max and value straight to the
 * superclass. Each setter skips a same-reference call; otherwise it stores the new value and fires
 * a property change with the old and new values.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.controls.slider.NullableSlider;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SliderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SliderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

public class CustomSlider extends NullableSlider {
    private FontSettings fontSettings;
    private ResourceGetter<SliderColorScheme> colorSchemeGetter;
    private ResourceGetter<SliderSizeScheme> sizeSchemeGetter;

    public CustomSlider(int orientation, int min, int max, int value) {
        super(orientation, min, max, value);
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings fontSettings) {
        // The check compares references, so a distinct FontSettings with the same content is still
        // stored. It is announced unless equals reports old and new as equal.
        if (this.fontSettings == fontSettings) {
            return;
        }

        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        // The font change goes out as fontScheme rather than fontSettings, so listeners keyed on
        // the property name must use fontScheme.
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public ResourceGetter<SliderColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<SliderColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) {
            return;
        }

        ResourceGetter<SliderColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<SliderSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<SliderSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) {
            return;
        }

        ResourceGetter<SliderSizeScheme> oldScheme = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldScheme, sizeSchemeGetter);
    }
}
