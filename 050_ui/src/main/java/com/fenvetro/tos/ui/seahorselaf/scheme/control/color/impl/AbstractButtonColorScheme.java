/*
 * Base button scheme that stores the optional focus, border and inner-glow sub-schemes and derives
 * every state color from two base colors. Subclasses supply getBackgroundColor and
 * getForegroundColor; every other getter falls back through a chain, so overriding one link
 * changes all links below it. For example, getIconFocusedSelectedColor calls
 * getIconFocusedPressedColor. That calls getButtonFocusedForegroundPressedColor, then
 * getButtonForegroundPressedColor, and ends at getForegroundColor. The colorPalette field is kept
 * for subclasses and is not read here.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;

import java.awt.Color;

public abstract class AbstractButtonColorScheme implements ButtonColorScheme {

    protected final ColorPalette colorPalette;

    private final FocusColorScheme focusColorScheme;

    private final BorderColorScheme borderColorScheme;

    private final InnerGlowColorScheme innerGlowColorScheme;

    /**
     * Each shorter constructor passes null for the sub-schemes it omits, so their getters return
     * null, which the nullable interface allows.
     */
    protected AbstractButtonColorScheme(ColorPalette colorPalette) {
        this(colorPalette, null);
    }

    protected AbstractButtonColorScheme(ColorPalette colorPalette,
                                        FocusColorScheme focusColorScheme) {
        this(colorPalette, focusColorScheme, null);
    }

    protected AbstractButtonColorScheme(ColorPalette colorPalette,
                                        FocusColorScheme focusColorScheme,
                                        BorderColorScheme borderColorScheme) {
        this(colorPalette, focusColorScheme, borderColorScheme, null);
    }

    /**
     * Full constructor. Any of the three sub-schemes may be null, and none is checked; the
     * references are stored as given.
     */
    protected AbstractButtonColorScheme(ColorPalette colorPalette,
                                        FocusColorScheme focusColorScheme,
                                        BorderColorScheme borderColorScheme,
                                        InnerGlowColorScheme innerGlowColorScheme) {
        this.colorPalette = colorPalette;
        this.focusColorScheme = focusColorScheme;
        this.borderColorScheme = borderColorScheme;
        this.innerGlowColorScheme = innerGlowColorScheme;
    }

    @Override
    public FocusColorScheme getButtonFocusColorScheme() {
        return focusColorScheme;
    }

    @Override
    public BorderColorScheme getButtonBorderColorScheme() {
        return borderColorScheme;
    }

    @Override
    public InnerGlowColorScheme getButtonInnerGlowColorScheme() {
        return innerGlowColorScheme;
    }

    /**
     * Hover, pressed and disabled backgrounds all default to the plain background, so a subclass
     * that overrides none of them shows the same background in every state.
     */
    @Override
    public Color getButtonBackgroundHoverColor() {
        return getBackgroundColor();
    }

    @Override
    public Color getButtonBackgroundPressedColor() {
        return getBackgroundColor();
    }

    /**
     * Hover and pressed foregrounds default to the plain foreground, and most other foreground and
     * icon getters lead back here.
     */
    @Override
    public Color getButtonForegroundHoverColor() {
        return getForegroundColor();
    }

    @Override
    public Color getButtonForegroundPressedColor() {
        return getForegroundColor();
    }

    @Override
    public Color getButtonFocusedForegroundColor() {
        return getForegroundColor();
    }

    /**
     * Focused hover reuses the unfocused hover foreground, so with the defaults, focus changes
     * text color only through getButtonFocusedForegroundColor.
     */
    @Override
    public Color getButtonFocusedForegroundHoverColor() {
        return getButtonForegroundHoverColor();
    }

    @Override
    public Color getButtonFocusedForegroundPressedColor() {
        return getButtonForegroundPressedColor();
    }

    @Override
    public Color getButtonBackgroundDisabledColor() {
        return getBackgroundColor();
    }

    /**
     * Selected falls back to pressed, so a subclass that overrides only the pressed background
     * gets the same color when selected.
     */
    @Override
    public Color getButtonBackgroundSelectedColor() {
        return getButtonBackgroundPressedColor();
    }

    /**
     * The selected foreground follows the pressed foreground in the same way, and the focused
     * selected foreground follows the focused pressed one.
     */
    @Override
    public Color getButtonForegroundSelectedColor() {
        return getButtonForegroundPressedColor();
    }

    @Override
    public Color getButtonFocusedForegroundSelectedColor() {
        return getButtonFocusedForegroundPressedColor();
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return getForegroundColor();
    }

    /**
     * Icon colors mirror the foreground chain state by state, so a subclass that overrides
     * foreground colors also recolors icons unless it overrides the icon getters too.
     */
    @Override
    public Color getIconColor() {
        return getForegroundColor();
    }

    @Override
    public Color getIconHoverColor() {
        return getButtonForegroundHoverColor();
    }

    @Override
    public Color getIconPressedColor() {
        return getButtonForegroundPressedColor();
    }

    /**
     * The selected icon follows the pressed icon, which follows the pressed foreground.
     */
    @Override
    public Color getIconSelectedColor() {
        return getIconPressedColor();
    }

    @Override
    public Color getIconFocusedColor() {
        return getButtonFocusedForegroundColor();
    }

    @Override
    public Color getIconFocusedHoverColor() {
        return getButtonFocusedForegroundHoverColor();
    }

    @Override
    public Color getIconFocusedPressedColor() {
        return getButtonFocusedForegroundPressedColor();
    }

    @Override
    public Color getIconFocusedSelectedColor() {
        return getIconFocusedPressedColor();
    }

    /**
     * The disabled icon tracks the disabled foreground, which defaults to the normal foreground.
     */
    @Override
    public Color getIconDisabledColor() {
        return getButtonDisabledForegroundColor();
    }
}
