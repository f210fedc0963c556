/*
 * Maps each SchwabColorScheme.Button type to a dark Schwab ButtonColorScheme, all built once in
 * the constructor, and adds a separate scheme for separators between toggle buttons. The three
 * primary buttons and the three toggles share one border scheme with a transparent border and a
 * D_FOCUS focused border. The secondary button builds its own visible D_126 border, and the icon
 * button gets no border scheme here. The caller's focus scheme goes only to the primary and
 * secondary buttons; the toggles are built with null in its place. Callers look schemes up by type
 * through getColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme.Button;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicButtonColorScheme;

import java.util.EnumMap;
import java.util.Map;

import static com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState.HOVER;
import static com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState.NORMAL;
import static com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState.PRESSED;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

class DarkSchwabButtonColorScheme {
    /**
     * An EnumMap keyed by Button, filled with the eight entries the constructor puts.
     */
    private final Map<SchwabColorScheme.Button, ButtonColorScheme> buttonColorSchemes;
    private final ComponentColorScheme toggleButtonsSeparatorColorScheme;

    public DarkSchwabButtonColorScheme(ColorPalette palette, FocusColorScheme focusColorScheme) {
        buttonColorSchemes = new EnumMap<>(Button.class);

        // Shared by six buttons: the three primaries and the three toggles. The secondary button
        // builds its own border instead.
        BorderColorScheme simpleBorderColor = BorderColorScheme.builder().borderTransparent()
            .focusedBorder(D_FOCUS)
            .build(palette);

        buttonColorSchemes.put(Button.PRIMARY_BLUE, createPrimaryBlue(palette, focusColorScheme, simpleBorderColor));
        buttonColorSchemes.put(Button.PRIMARY_BROWN, createPrimaryBrown(palette, focusColorScheme, simpleBorderColor));
        buttonColorSchemes.put(Button.PRIMARY_GREEN, createPrimaryGreen(palette, focusColorScheme, simpleBorderColor));
        buttonColorSchemes.put(Button.SECONDARY, createSecondary(palette, focusColorScheme));
        buttonColorSchemes.put(Button.ICON, createIcon(palette));
        buttonColorSchemes.put(Button.PRIMARY_BLUE_TOGGLE, createPrimaryBlueToggle(palette, simpleBorderColor));
        buttonColorSchemes.put(Button.PRIMARY_GREEN_TOGGLE, createPrimaryGreenToggle(palette, simpleBorderColor));
        buttonColorSchemes.put(Button.SECONDARY_TOGGLE, createSecondaryToggle(palette, simpleBorderColor));

        // The separator's background and foreground both use D_102 at factor 0.2f.
        this.toggleButtonsSeparatorColorScheme = ComponentColorScheme.builder()
            .background(D_102, 0.2f)
            .foreground(D_102, 0.2f)
            .build(palette);
    }

    /**
     * Normal, hover and pressed backgrounds each come from their own key. Text is D_101, and
     * disabled text reuses D_101 at factor 0.3f.
     */
    private static ButtonColorScheme createPrimaryBlue(ColorPalette palette,
        FocusColorScheme focusColor, BorderColorScheme borderColor)
    {
        BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
            .background(NORMAL, D_SCHWAB_ACTIVE)
            .background(HOVER, D_197)
            .background(PRESSED, D_198)
            .foreground(D_101)
            .foregroundDisabled(D_101, 0.3f);
        return builder.build(palette, focusColor, borderColor);
    }

    /**
     * Same structure as createPrimaryBlue, with the guest-pass keys for the three background
     * states.
     */
    private static ButtonColorScheme createPrimaryBrown(ColorPalette palette,
        FocusColorScheme focusColor, BorderColorScheme borderColor)
    {
        BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
            .background(NORMAL, D_GUEST_PASS_ACTIVE)
            .background(HOVER, D_GUEST_PASS_HOVER)
            .background(PRESSED, D_GUEST_PASS_PRESSED)
            .foreground(D_101)
            .foregroundDisabled(D_101, 0.3f);
        return builder.build(palette, focusColor, borderColor);
    }

    /**
     * The green primary uses D_102 text, while the blue and brown primaries use D_101.
     */
    private static ButtonColorScheme createPrimaryGreen(ColorPalette palette,
        FocusColorScheme focusColor, BorderColorScheme borderColor)
    {
        BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
            .background(NORMAL, D_117)
            .background(HOVER, D_118)
            .background(PRESSED, D_136)
            .foreground(D_102)
            .foregroundDisabled(D_102, 0.3f);
        return builder.build(palette, focusColor, borderColor);
    }

    /**
     * The only non-icon button with its own border scheme: a D_126 border plus the D_FOCUS focused
     * border.
     */
    private static ButtonColorScheme createSecondary(ColorPalette palette, FocusColorScheme focusColor) {
        BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
            .background(NORMAL, D_141)
            .background(HOVER, D_161)
            .background(PRESSED, D_114)
            .foreground(D_102)
            .foregroundDisabled(D_102, 0.3f);

        BorderColorScheme borderColor = BorderColorScheme.builder().border(D_126)
            .focusedBorder(D_FOCUS)
            .build(palette);

        return builder.build(palette, focusColor, borderColor);
    }

    /**
     * Built with iconButtonBuilder and given no focus or border scheme. Pressed, focused and
     * focused-hover icons all use D_111, and disabled icons use D_102 at factor 0.2f.
     */
    private static ButtonColorScheme createIcon(ColorPalette palette) {
        return ButtonColorScheme.iconButtonBuilder()
            .iconColor(D_126)
            .iconHoverColor(D_128)
            .iconPressedColor(D_111)
            .iconFocusedColor(D_111)
            .iconFocusedHoverColor(D_111)
            .iconDisabledColor(D_102, 0.2f)
            .build(palette);
    }

    /**
     * Unselected backgrounds are D_101 normally and D_141 on hover. Selected backgrounds are
     * D_SCHWAB_ACTIVE at 0.1f, rising to 0.2f on hover, and selected text keeps D_SCHWAB_ACTIVE
     * when focused.
     */
    private static ButtonColorScheme createPrimaryBlueToggle(ColorPalette palette,
        BorderColorScheme borderColor)
    {
        BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
            .background(NORMAL, D_101)
            .background(HOVER, D_141)
            .backgroundSelected(NORMAL, D_SCHWAB_ACTIVE, 0.1f)
            .backgroundSelected(HOVER, D_SCHWAB_ACTIVE, 0.2f)
            .foreground(D_126)
            .foregroundSelected(D_SCHWAB_ACTIVE)
            .focusedForegroundSelected(D_SCHWAB_ACTIVE);

        // null is passed for the focus scheme, as in the other two toggle factories.
        return builder.build(palette, null, borderColor);
    }

    /**
     * Green toggle: the selected background is D_136 at 0.6f normally and 0.8f on hover, and
     * selected text is D_125 whether or not the button is focused.
     */
    private static ButtonColorScheme createPrimaryGreenToggle(ColorPalette palette,
        BorderColorScheme borderColor)
    {
        BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
            .background(NORMAL, D_101)
            .background(HOVER, D_141)
            .backgroundSelected(NORMAL, D_136, 0.6f)
            .backgroundSelected(HOVER, D_136, 0.8f)
            .foreground(D_126)
            .foregroundSelected(D_125)
            .focusedForegroundSelected(D_125);

        return builder.build(palette, null, borderColor);
    }

    /**
     * Secondary toggle: the selected background is D_131 at 0.5f, rising to 0.7f on hover, and
     * selected text is D_SCHWAB_SECONDARY.
     */
    private static ButtonColorScheme createSecondaryToggle(ColorPalette palette,
        BorderColorScheme borderColor)
    {
        BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
            .background(NORMAL, D_101)
            .background(HOVER, D_141)
            .backgroundSelected(NORMAL, D_131, 0.5f)
            .backgroundSelected(HOVER, D_131, 0.7f)
            .foreground(D_126)
            .foregroundSelected(D_SCHWAB_SECONDARY)
            .focusedForegroundSelected(D_SCHWAB_SECONDARY);

        return builder.build(palette, null, borderColor);
    }

    /**
     * A plain map lookup. EnumMap.get returns null for a null type or for any Button constant the
     * constructor never put.
     */
    public ButtonColorScheme getColorScheme(Button type) {
        return buttonColorSchemes.get(type);
    }

    public ComponentColorScheme getToggleButtonsSeparator() {
        return toggleButtonsSeparatorColorScheme;
    }
}
