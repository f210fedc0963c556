/*
 * Builds the combo-box color schemes from a palette, a shared focus scheme and the menu schemes,
 * all in the constructor. Border, button, icon-button and text-input schemes are made first and
 * then composed into three combo-box variants. The plain variant uses the normal parts, the error
 * variant swaps in an error focus scheme and an error border, and the extra variant swaps in a
 * text input and button whose background is B_252. The icon-button scheme and the menu item and
 * popup schemes are shared by all three. Three renderer schemes are built alongside: unselected,
 * selected and green selected.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFocusErrorColorScheme;

/**
 * Package-private holder; every field is final and set once in the constructor.
 */
class BrightSchwabComboBoxColorScheme {

    private final ComboBoxColorScheme comboBoxColorScheme;
    private final ComboBoxColorScheme comboBoxErrorColorScheme;
    private final ComboBoxColorScheme comboBoxExtraColorScheme;
    private final ComponentColorScheme rendererColorScheme;
    private final ComponentColorScheme selectedRendererColorScheme;
    private final ComponentColorScheme greenSelectedRendererColorScheme;

    public BrightSchwabComboBoxColorScheme(ColorPalette palette,
                           FocusColorScheme focusColorScheme,
                           BrightSchwabMenuColorScheme menuColorScheme) {
        // Only the error variant uses this error focus scheme; the other two keep the shared focus
        // scheme passed in.
        FocusColorScheme focusErrorColorScheme = new BrightFocusErrorColorScheme(palette);
        BorderColorScheme borderColorScheme = createBorderColorScheme(palette);
        BorderColorScheme borderErrorColorScheme = createBorderErrorColorScheme(palette);
        ButtonColorScheme buttonColorScheme = createButtonColorScheme(palette, focusColorScheme, borderColorScheme);
        ButtonColorScheme buttonExtraColorScheme = createButtonExtraColorScheme(palette, focusColorScheme, borderColorScheme);
        // Built before the text inputs because each text input embeds it. The same instance is
        // then given to all three combo-box variants.
        ButtonColorScheme iconButtonColorScheme = createIconButtonColorScheme(palette);
        TextInputColorScheme textInputColorScheme = createTextInputColorScheme(palette, iconButtonColorScheme);
        TextInputColorScheme textInputExtraColorScheme = createTextInputExtraColorScheme(palette, iconButtonColorScheme);
        // Border and text input are each passed twice, with the same instance in both slots,
        // because the constructor takes two of each. The shown code never gives those two slots
        // different values.
        this.comboBoxColorScheme = new BrightComboBoxColorScheme(palette, focusColorScheme, borderColorScheme,
                borderColorScheme, menuColorScheme.getMenuItem(), menuColorScheme.getPopup(), textInputColorScheme,
                textInputColorScheme, buttonColorScheme, iconButtonColorScheme);
        // Differs from the plain variant only in its focus scheme and border; the text input and
        // button schemes are the normal ones.
        this.comboBoxErrorColorScheme = new BrightComboBoxColorScheme(palette, focusErrorColorScheme, borderErrorColorScheme,
                borderErrorColorScheme, menuColorScheme.getMenuItem(), menuColorScheme.getPopup(), textInputColorScheme,
                textInputColorScheme, buttonColorScheme, iconButtonColorScheme);
        // Differs from the plain variant only in the text input and button, both with background
        // B_252; focus and border are the normal ones.
        this.comboBoxExtraColorScheme = new BrightComboBoxColorScheme(palette, focusColorScheme, borderColorScheme,
                borderColorScheme, menuColorScheme.getMenuItem(), menuColorScheme.getPopup(), textInputExtraColorScheme,
                textInputExtraColorScheme, buttonExtraColorScheme, iconButtonColorScheme);
        this.rendererColorScheme = createRendererColorScheme(palette);
        this.selectedRendererColorScheme = createSelectedRendererColorScheme(palette);
        this.greenSelectedRendererColorScheme = createGreenSelectedRendererColorScheme(palette);
    }

    private static ButtonColorScheme createIconButtonColorScheme(ColorPalette palette) {
        // Hover and pressed share B_208. The disabled icon reuses the text key B_202 with an extra
        // 0.2f argument that no other icon color has.
        return ButtonColorScheme.iconButtonBuilder()
                .iconColor(ColorKey.B_207)
                .iconHoverColor(ColorKey.B_208)
                .iconPressedColor(ColorKey.B_208)
                .iconDisabledColor(ColorKey.B_202, 0.2f)
                .build(palette);
    }

    private static TextInputColorScheme createTextInputColorScheme(ColorPalette palette,
                                                                   ButtonColorScheme iconButtonColorScheme) {
        // A method reference used as a FocusColorScheme, so every focus color asked of it is the
        // palette's transparent color. The border below is transparent too, which leaves the
        // combo-level focus and border schemes as the only ones here with visible keys.
        FocusColorScheme focusColorScheme = palette::getTransparent;
        BorderColorScheme borderColorScheme = BorderColorScheme.builder()
                .borderTransparent()
                .build(palette);
        return TextInputColorScheme.builder()
                .foreground(ColorKey.B_202)
                .disabledForeground(ColorKey.B_206)
                .placeholderForeground(ColorKey.B_206)
                .background(ColorKey.B_201)
                .disabledBackground(ColorKey.B_236)
                .selection(ColorKey.B_211)
                .textSelection(ColorKey.B_201)
                .build(palette, focusColorScheme, borderColorScheme, iconButtonColorScheme);
    }

    private static TextInputColorScheme createTextInputExtraColorScheme(ColorPalette palette,
                                                                        ButtonColorScheme iconButtonColorScheme) {
        // Same as the plain text input except for background B_252, which matches the extra
        // button's background.
        FocusColorScheme focusColorScheme = palette::getTransparent;
        BorderColorScheme borderColorScheme = BorderColorScheme.builder()
                .borderTransparent()
                .build(palette);
        return TextInputColorScheme.builder()
                .foreground(ColorKey.B_202)
                .disabledForeground(ColorKey.B_206)
                .placeholderForeground(ColorKey.B_206)
                .background(ColorKey.B_252)
                .disabledBackground(ColorKey.B_236)
                .selection(ColorKey.B_211)
                .textSelection(ColorKey.B_201)
                .build(palette, focusColorScheme, borderColorScheme, iconButtonColorScheme);
    }

    private static ButtonColorScheme createButtonColorScheme(ColorPalette palette,
            FocusColorScheme focusColorScheme, BorderColorScheme borderColorScheme) {
        // Sets backgrounds only for NORMAL and DISABLED; hover and pressed get no background key
        // here.
        return ButtonColorScheme.builder()
                .background(ComponentState.NORMAL, ColorKey.B_201)
                .background(ComponentState.DISABLED, ColorKey.B_236)
                .foreground(ColorKey.B_202)
                .foregroundDisabled(ColorKey.B_206)
                .build(palette, focusColorScheme, borderColorScheme);
    }

    private static ButtonColorScheme createButtonExtraColorScheme(ColorPalette palette,
                                                             FocusColorScheme focusColorScheme,
                                                             BorderColorScheme borderColorScheme) {
        // Same as createButtonColorScheme except that the normal background is B_252, matching the
        // extra text input.
        return ButtonColorScheme.builder()
                .background(ComponentState.NORMAL, ColorKey.B_252)
                .background(ComponentState.DISABLED, ColorKey.B_236)
                .foreground(ColorKey.B_202)
                .foregroundDisabled(ColorKey.B_206)
                .build(palette, focusColorScheme, borderColorScheme);
    }

    private static BorderColorScheme createBorderColorScheme(ColorPalette palette) {
        // Normal border: B_206 at rest, the focus key when focused, and B_204 when disabled.
        return BorderColorScheme.builder()
                .border(ColorKey.B_206)
                .focusedBorder(ColorKey.B_FOCUS)
                .disabledBorder(ColorKey.B_204)
                .build(palette);
    }

    private static BorderColorScheme createBorderErrorColorScheme(ColorPalette palette) {
        // The error border sets B_223 and the disabled key but no focused border, unlike
        // createBorderColorScheme.
        return BorderColorScheme.builder()
                .border(ColorKey.B_223)
                .disabledBorder(ColorKey.B_204)
                .build(palette);
    }

    private static ComponentColorScheme createRendererColorScheme(ColorPalette palette) {
        // The unselected renderer has a transparent background, so whatever lies underneath shows
        // through.
        return ComponentColorScheme.builder()
                .backgroundTransparent()
                .foreground(ColorKey.B_202)
                .build(palette);
    }

    private static ComponentColorScheme createSelectedRendererColorScheme(ColorPalette palette) {
        // Selected renderer: background B_236 with the active key as foreground. The green variant
        // below changes only the foreground.
        return ComponentColorScheme.builder()
                .background(ColorKey.B_236)
                .foreground(ColorKey.B_SCHWAB_ACTIVE)
                .build(palette);
    }

    private static ComponentColorScheme createGreenSelectedRendererColorScheme(ColorPalette palette) {
        return ComponentColorScheme.builder()
                .background(ColorKey.B_236)
                .foreground(ColorKey.B_228)
                .build(palette);
    }

    public ComboBoxColorScheme getComboBox() {
        return comboBoxColorScheme;
    }

    public ComboBoxColorScheme getComboBoxError() {
        return comboBoxErrorColorScheme;
    }

    public ComboBoxColorScheme getComboBoxExtra() {
        return comboBoxExtraColorScheme;
    }

    public ComponentColorScheme getRenderer() {
        return rendererColorScheme;
    }

    public ComponentColorScheme getSelectedRenderer() {
        return selectedRendererColorScheme;
    }

    public ComponentColorScheme getGreenSelectedRenderer() {
        return greenSelectedRendererColorScheme;
    }
}
