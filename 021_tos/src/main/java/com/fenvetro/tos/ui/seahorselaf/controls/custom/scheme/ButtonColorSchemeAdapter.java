/*
 * Wraps a button color scheme and answers each method it defines by forwarding to that scheme, so
 * a subclass can override single colors while the rest come from the wrapped scheme. Besides plain
 * delegation, it adds four background getters for hover, pressed, selected and disabled. They map
 * onto the wrapped scheme's state-based background lookup.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;

import java.awt.Color;

public class ButtonColorSchemeAdapter implements ButtonColorScheme {
    /**
     * Supplies every color this adapter returns. It must be non-null, because each getter
     * dereferences it without a check.
     */
    private final ButtonColorScheme defaultScheme;

    public ButtonColorSchemeAdapter(ButtonColorScheme defaultScheme) {
        this.defaultScheme = defaultScheme;
    }

    @Override
    public FocusColorScheme getButtonFocusColorScheme() {
        return defaultScheme.getButtonFocusColorScheme();
    }

    @Override
    public BorderColorScheme getButtonBorderColorScheme() {
        return defaultScheme.getButtonBorderColorScheme();
    }

    @Override
    public InnerGlowColorScheme getButtonInnerGlowColorScheme() {
        return defaultScheme.getButtonInnerGlowColorScheme();
    }

    /**
     * Reads the background for the hover state with the selected flag off. The four background
     * getters differ only in the state and the selected flag they pass.
     */
    public Color getButtonBackgroundHoverColor() {
        return defaultScheme.getBackgroundColor(ComponentState.HOVER, false);
    }

    public Color getButtonBackgroundPressedColor() {
        return defaultScheme.getBackgroundColor(ComponentState.PRESSED, false);
    }

    /**
     * Selected is expressed as the normal state with the selected flag set, not as a state value
     * of its own.
     */
    public Color getButtonBackgroundSelectedColor() {
        return defaultScheme.getBackgroundColor(ComponentState.NORMAL, true);
    }

    /**
     * Disabled is queried with the selected flag off, so through this getter a disabled selected
     * button gets the same background as a disabled unselected one.
     */
    public Color getButtonBackgroundDisabledColor() {
        return defaultScheme.getBackgroundColor(ComponentState.DISABLED, false);
    }

    @Override
    public Color getButtonForegroundHoverColor() {
        return defaultScheme.getButtonForegroundHoverColor();
    }

    @Override
    public Color getButtonForegroundSelectedColor() {
        return defaultScheme.getButtonForegroundSelectedColor();
    }

    @Override
    public Color getButtonFocusedForegroundSelectedColor() {
        return defaultScheme.getButtonFocusedForegroundSelectedColor();
    }

    @Override
    public Color getButtonFocusedForegroundColor() {
        return defaultScheme.getButtonFocusedForegroundColor();
    }

    @Override
    public Color getButtonFocusedForegroundHoverColor() {
        return defaultScheme.getButtonFocusedForegroundHoverColor();
    }

    @Override
    public Color getButtonForegroundPressedColor() {
        return defaultScheme.getButtonForegroundPressedColor();
    }

    @Override
    public Color getButtonFocusedForegroundPressedColor() {
        return defaultScheme.getButtonFocusedForegroundPressedColor();
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return defaultScheme.getButtonDisabledForegroundColor();
    }

    @Override
    public Color getIconColor() {
        return defaultScheme.getIconColor();
    }

    @Override
    public Color getIconHoverColor() {
        return defaultScheme.getIconHoverColor();
    }

    @Override
    public Color getIconPressedColor() {
        return defaultScheme.getIconPressedColor();
    }

    @Override
    public Color getIconSelectedColor() {
        return defaultScheme.getIconSelectedColor();
    }

    @Override
    public Color getIconFocusedColor() {
        return defaultScheme.getIconFocusedColor();
    }

    @Override
    public Color getIconFocusedHoverColor() {
        return defaultScheme.getIconFocusedHoverColor();
    }

    @Override
    public Color getIconFocusedPressedColor() {
        return defaultScheme.getIconFocusedPressedColor();
    }

    @Override
    public Color getIconFocusedSelectedColor() {
        return defaultScheme.getIconFocusedSelectedColor();
    }

    @Override
    public Color getIconDisabledColor() {
        return defaultScheme.getIconDisabledColor();
    }

    /**
     * The state-free background and foreground also pass through unchanged. This adapter's colors
     * therefore match the wrapped scheme until a subclass overrides a method.
     */
    @Override
    public Color getBackgroundColor() {
        return defaultScheme.getBackgroundColor();
    }

    @Override
    public Color getForegroundColor() {
        return defaultScheme.getForegroundColor();
    }
}
