/*
 * Builds the dark-theme combo box colour schemes and the list-cell renderer schemes used with
 * them. The constructor first creates the shared parts: focus, border, arrow button, icon button
 * and editor text-input schemes. It then assembles three DarkComboBoxColorScheme objects from
 * them. The normal one uses the base parts, the error one swaps in error focus and border schemes,
 * and the extra one swaps in a different editor and arrow button. Popup and menu item colours come
 * from the menu helper passed in, and all results are built once and returned by the getters.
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
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFocusErrorColorScheme;

class DarkSchwabComboBoxColorScheme {

    private final ComboBoxColorScheme comboBoxColorScheme;
    private final ComboBoxColorScheme comboBoxErrorColorScheme;
    private final ComboBoxColorScheme comboBoxExtraColorScheme;
    private final ComponentColorScheme rendererColorScheme;
    private final ComponentColorScheme selectedRendererColorScheme;
    private final ComponentColorScheme greenSelectedRendererColorScheme;

    public DarkSchwabComboBoxColorScheme(ColorPalette palette,
                                         FocusColorScheme focusColorScheme,
                                         DarkSchwabMenuColorScheme menuColorScheme) {
        // The error focus scheme is created here and used only by the error combo; the normal and
        // extra combos use the focus scheme passed in.
        FocusColorScheme focusErrorColorScheme = new DarkFocusErrorColorScheme(palette);
        BorderColorScheme borderColorScheme = createBorderColorScheme(palette);
        BorderColorScheme borderErrorColorScheme = createBorderErrorColorScheme(palette);
        ButtonColorScheme buttonColorScheme = createButtonColorScheme(palette, focusColorScheme, borderColorScheme);
        ButtonColorScheme buttonExtraColorScheme = createButtonExtraColorScheme(palette, focusColorScheme, borderColorScheme);
        // One icon button scheme is shared by both editor text inputs and by all three combos.
        ButtonColorScheme iconButtonColorScheme = createIconButtonColorScheme(palette);
        TextInputColorScheme textInputColorScheme = createTextInputColorScheme(palette, iconButtonColorScheme);
        TextInputColorScheme textInputExtraColorScheme = createTextInputExtraColorScheme(palette, iconButtonColorScheme);
        // The same border scheme fills both border slots and the same text input fills both text
        // input slots, so those paired slots never get different colours here.
        this.comboBoxColorScheme = new DarkComboBoxColorScheme(
                palette, focusColorScheme, borderColorScheme, borderColorScheme,
                menuColorScheme.getMenuItem(), menuColorScheme.getPopup(),
                textInputColorScheme, textInputColorScheme,
                buttonColorScheme, iconButtonColorScheme
        );
        // Differs from the normal combo only in its focus and border schemes; the editors,
        // buttons, menu item and popup are the same objects.
        this.comboBoxErrorColorScheme = new DarkComboBoxColorScheme(
                palette, focusErrorColorScheme, borderErrorColorScheme, borderErrorColorScheme,
                menuColorScheme.getMenuItem(), menuColorScheme.getPopup(),
                textInputColorScheme, textInputColorScheme,
                buttonColorScheme, iconButtonColorScheme
        );
        // Differs from the normal combo only in its editor and arrow button schemes, whose
        // normal-state backgrounds use D_114 instead of D_101.
        this.comboBoxExtraColorScheme = new DarkComboBoxColorScheme(
                palette, focusColorScheme, borderColorScheme, borderColorScheme,
                menuColorScheme.getMenuItem(), menuColorScheme.getPopup(),
                textInputExtraColorScheme, textInputExtraColorScheme,
                buttonExtraColorScheme, iconButtonColorScheme
        );
        this.rendererColorScheme = createRendererColorScheme(palette);
        this.selectedRendererColorScheme = createSelectedRendererColorScheme(palette);
        this.greenSelectedRendererColorScheme = createGreenSelectedRendererColorScheme(palette);
    }

    /**
     * Hover and pressed share one icon colour key, so the icon does not change between the two.
     * The disabled icon reuses D_102 with a 0.2f factor.
     */
    private static ButtonColorScheme createIconButtonColorScheme(ColorPalette palette) {
        return ButtonColorScheme.iconButtonBuilder()
                .iconColor(ColorKey.D_126)
                .iconHoverColor(ColorKey.D_128)
                .iconPressedColor(ColorKey.D_128)
                .iconDisabledColor(ColorKey.D_102, 0.2f)
                .build(palette);
    }

    private static TextInputColorScheme createTextInputColorScheme(ColorPalette palette,
                                                                   ButtonColorScheme iconButtonColorScheme) {
        // FocusColorScheme is used as a functional interface here, so every focus colour request
        // is answered by palette.getTransparent(). The border is built transparent as well, which
        // leaves the outline around the editor to the combo's own border and focus schemes.
        FocusColorScheme focusColorScheme = palette::getTransparent;
        BorderColorScheme borderColorScheme = BorderColorScheme.builder()
                .borderTransparent()
                .build(palette);
        return TextInputColorScheme.builder()
                .foreground(ColorKey.D_102)
                .disabledForeground(ColorKey.D_116)
                .placeholderForeground(ColorKey.D_126)
                .background(ColorKey.D_101)
                .disabledBackground(ColorKey.D_114)
                .selection(ColorKey.D_110)
                .textSelection(ColorKey.D_102)
                .build(palette, focusColorScheme, borderColorScheme, iconButtonColorScheme);
    }

    /**
     * Identical to createTextInputColorScheme except for the enabled background. That background
     * is D_114, the same key as the disabled background, so enabling or disabling this editor
     * changes only its foreground.
     */
    private static TextInputColorScheme createTextInputExtraColorScheme(ColorPalette palette,
                                                                        ButtonColorScheme iconButtonColorScheme) {
        FocusColorScheme focusColorScheme = palette::getTransparent;
        BorderColorScheme borderColorScheme = BorderColorScheme.builder()
                .borderTransparent()
                .build(palette);
        return TextInputColorScheme.builder()
                .foreground(ColorKey.D_102)
                .disabledForeground(ColorKey.D_116)
                .placeholderForeground(ColorKey.D_126)
                .background(ColorKey.D_114)
                .disabledBackground(ColorKey.D_114)
                .selection(ColorKey.D_110)
                .textSelection(ColorKey.D_102)
                .build(palette, focusColorScheme, borderColorScheme, iconButtonColorScheme);
    }

    private static ButtonColorScheme createButtonColorScheme(ColorPalette palette,
                                                             FocusColorScheme focusColorScheme,
                                                             BorderColorScheme borderColorScheme) {
        // Only the NORMAL and DISABLED backgrounds are set; the builder decides what the other
        // states use.
        return ButtonColorScheme.builder()
                .background(ComponentState.NORMAL, ColorKey.D_101)
                .background(ComponentState.DISABLED, ColorKey.D_114)
                .foreground(ColorKey.D_102)
                .foregroundDisabled(ColorKey.D_116)
                .build(palette, focusColorScheme, borderColorScheme);
    }

    private static ButtonColorScheme createButtonExtraColorScheme(ColorPalette palette,
                                                                   FocusColorScheme focusColorScheme,
                                                                   BorderColorScheme borderColorScheme) {
        // Matches the extra editor: its NORMAL background D_114 is the same key as the extra text
        // input's background, so the field and the arrow button share one fill.
        return ButtonColorScheme.builder()
                .background(ComponentState.NORMAL, ColorKey.D_114)
                .background(ComponentState.DISABLED, ColorKey.D_114)
                .foreground(ColorKey.D_102)
                .foregroundDisabled(ColorKey.D_116)
                .build(palette, focusColorScheme, borderColorScheme);
    }

    private static BorderColorScheme createBorderColorScheme(ColorPalette palette) {
        return BorderColorScheme.builder()
                .border(ColorKey.D_126)
                .focusedBorder(ColorKey.D_FOCUS)
                .disabledBorder(ColorKey.D_105)
                .build(palette);
    }

    /**
     * Unlike the normal border, no focused border is set here; only the resting border and the
     * disabled border are given. The resting border uses D_157, the same key as the error label
     * foreground.
     */
    private static BorderColorScheme createBorderErrorColorScheme(ColorPalette palette) {
        return BorderColorScheme.builder()
                .border(ColorKey.D_157)
                .disabledBorder(ColorKey.D_105)
                .build(palette);
    }

    /**
     * Unselected cells keep a transparent background, so whatever is painted behind the cell stays
     * visible.
     */
    private static ComponentColorScheme createRendererColorScheme(ColorPalette palette) {
        return ComponentColorScheme.builder()
                .backgroundTransparent()
                .foreground(ColorKey.D_102)
                .build(palette);
    }

    /**
     * The selected and green selected cells share background D_141 and differ only in their
     * foreground key.
     */
    private static ComponentColorScheme createSelectedRendererColorScheme(ColorPalette palette) {
        return ComponentColorScheme.builder()
                .background(ColorKey.D_141)
                .foreground(ColorKey.D_SCHWAB_ACTIVE)
                .build(palette);
    }

    private static ComponentColorScheme createGreenSelectedRendererColorScheme(ColorPalette palette) {
        return ComponentColorScheme.builder()
                .background(ColorKey.D_141)
                .foreground(ColorKey.D_125)
                .build(palette);
    }

    /**
     * These getters return the instances built in the constructor; none of them builds a new
     * scheme.
     */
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
