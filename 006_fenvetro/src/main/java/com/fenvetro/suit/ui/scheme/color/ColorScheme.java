package com.fenvetro.suit.ui.scheme.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

/**
 * Colors of the launcher's and the login window's controls: the Schwab control schemes, plus the
 * colors of the log panel, the logo and the login window's own parts, which are taken from those
 * schemes.
 */
public interface ColorScheme extends SchwabColorScheme {

    /**
     * Whether a shadow separates the log panel from the main panel.
     */
    boolean isLogPanelShadowEnabled();

    default Color getBackgroundColor() {
        return getPanelColorScheme().getBackgroundColor();
    }

    default Color getMainLabelColor() {
        return getLabelColorScheme().getForegroundColor();
    }

    default Color getTechSupportLabelColor() {
        return getLabelSecondaryColorScheme().getForegroundColor();
    }

    default Color getErrorTextColor() {
        return getLabelErrorColorScheme().getForegroundColor();
    }

    /**
     * Fill of logos that are drawn in one color.
     */
    default Color getLogoForegroundColor() {
        return getMainLabelColor();
    }

    /**
     * Fill of one-color SVG icons.
     */
    default Color getSvgForegroundColor() {
        return getLabelSecondaryColorScheme().getForegroundColor();
    }

    /**
     * Border colors from the innermost outwards.
     */
    default Color[] getInnerBorderColors() {
        return new Color[] {getPanelBorderColor()};
    }

    default Color getLogPanelTextBackground() {
        return getPanelFooterColorScheme().getBackgroundColor();
    }

    default Color getLogPanelTextForeground() {
        return getLabelSecondaryColorScheme().getForegroundColor();
    }

    default Color getLogPanelDetailsBackground() {
        return getPanelExtraColorScheme().getBackgroundColor();
    }

    /**
     * Border colors of the log panel from the innermost outwards.
     */
    default Color[] getDetailsBorderColors() {
        return new Color[] {getPanelBorderColor()};
    }

    /**
     * Line between the log and the build details; null for none.
     */
    @Nullable
    default Color getDetailsInnerBorderColor() {
        return getPanelBorderColor();
    }

    default Color getScrollBarTrackColor() {
        return getLogPanelTextBackground();
    }

    default Color getScrollBarThumbColor() {
        return getPanelBorderColor();
    }

    default Color getButtonBackgroundColor() {
        return getPrimaryButtonColorScheme().getBackgroundColor();
    }

    default Color getButtonBackgroundHoverColor() {
        return getPrimaryButtonColorScheme().getButtonBackgroundHoverColor();
    }

    default Color getButtonBackgroundPressedColor() {
        return getPrimaryButtonColorScheme().getButtonBackgroundPressedColor();
    }

    default Color getButtonForegroundColor() {
        return getPrimaryButtonColorScheme().getForegroundColor();
    }

    @Nullable
    default Color getButtonBorderColor() {
        BorderColorScheme border = getPrimaryButtonColorScheme().getButtonBorderColorScheme();
        return border != null ? border.getBorderColor() : null;
    }

    @Nullable
    default Color getButtonFocusedBorder() {
        BorderColorScheme border = getPrimaryButtonColorScheme().getButtonBorderColorScheme();
        return border != null ? border.getFocusedBorderColor() : null;
    }

    @Nullable
    default Color getButtonShadowColor() {
        BorderColorScheme border = getPrimaryButtonColorScheme().getButtonBorderColorScheme();
        return border != null ? border.getBorderShadowColor() : null;
    }

    private ButtonColorScheme getPrimaryButtonColorScheme() {
        return getButtonColorScheme(Button.PRIMARY_BLUE);
    }

    default Color getMenuItemBackground() {
        return getMenuItemColorScheme().getMenuItemBackground();
    }

    default Color getMenuItemForeground() {
        return getMenuItemColorScheme().getMenuItemForeground();
    }

    default Color getMenuItemSelectionBackground() {
        return getMenuItemColorScheme().getMenuItemSelectionBackground();
    }

    default Color getMenuItemSelectionForeground() {
        return getMenuItemColorScheme().getMenuItemSelectionForeground();
    }
}
