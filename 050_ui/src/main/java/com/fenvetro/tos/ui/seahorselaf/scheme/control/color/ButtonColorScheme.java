/*
 * Describes every color a button needs per interaction state: foreground and icon colors for
 * normal, hover, pressed, selected, focused and disabled, plus focus, border and inner-glow
 * sub-schemes that may each be null. The background is resolved by state through
 * getBackgroundColor(state, selected), which reads the deprecated per-state background getters.
 * Two static builders create either a plain or an icon button scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicIconButtonColorScheme;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

public interface ButtonColorScheme extends ComponentColorScheme {

    /**
     * Each sub-scheme here is nullable: a button may come without focus, border or inner-glow
     * colors, so callers check for null.
     */
    @Nullable
    FocusColorScheme getButtonFocusColorScheme();

    @Nullable
    BorderColorScheme getButtonBorderColorScheme();

    @Nullable
    InnerGlowColorScheme getButtonInnerGlowColorScheme();

    Color getButtonForegroundHoverColor();

    Color getButtonForegroundPressedColor();

    Color getButtonForegroundSelectedColor();

    Color getButtonFocusedForegroundColor();

    Color getButtonFocusedForegroundHoverColor();

    Color getButtonFocusedForegroundPressedColor();

    Color getButtonFocusedForegroundSelectedColor();

    Color getButtonDisabledForegroundColor();

    Color getIconColor();

    Color getIconHoverColor();

    Color getIconPressedColor();

    Color getIconSelectedColor();

    Color getIconFocusedColor();

    Color getIconFocusedHoverColor();

    Color getIconFocusedPressedColor();

    Color getIconFocusedSelectedColor();

    Color getIconDisabledColor();

    /**
     * Although deprecated, these four getters are still the source of the state-based
     * getBackgroundColor below.
     */
    @Deprecated
    Color getButtonBackgroundHoverColor();

    @Deprecated
    Color getButtonBackgroundPressedColor();

    @Deprecated
    Color getButtonBackgroundSelectedColor();

    @Deprecated
    Color getButtonBackgroundDisabledColor();

    /**
     * Maps a state and a selection flag to a background. For HOVER with selected true, the
     * selected color wins. PRESSED and DISABLED ignore the flag.
     */
    default Color getBackgroundColor(ComponentState state, boolean selected) {
        return switch (state) {
            case HOVER -> selected ? getButtonBackgroundSelectedColor() : getButtonBackgroundHoverColor();
            case PRESSED -> getButtonBackgroundPressedColor();
            case DISABLED -> getButtonBackgroundDisabledColor();
            // Covers NORMAL and every state not listed above. A selected button keeps its selected
            // background; otherwise the base component background is used.
            default -> selected ? getButtonBackgroundSelectedColor() : getBackgroundColor();
        };
    }

    static BasicButtonColorScheme.Builder builder() {
        return new BasicButtonColorScheme.Builder();
    }

    static BasicIconButtonColorScheme.Builder iconButtonBuilder() {
        return new BasicIconButtonColorScheme.Builder();
    }
}
