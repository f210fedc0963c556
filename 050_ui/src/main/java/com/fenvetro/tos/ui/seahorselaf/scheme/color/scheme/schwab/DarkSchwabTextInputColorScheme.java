/*
 * Assembles three dark text input color schemes: a normal, an error and an extra variant. The
 * constructor first builds the shared parts: an error focus scheme, normal and error border
 * schemes, and one icon button scheme. It then finishes the text input builders with them. The
 * caller supplies the focus scheme for the normal and extra variants, while the error variant
 * creates its own DarkFocusErrorColorScheme from the palette.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicTextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFocusErrorColorScheme;

class DarkSchwabTextInputColorScheme {

    private final TextInputColorScheme textInputColorScheme;
    private final TextInputColorScheme textInputErrorColorScheme;
    private final TextInputColorScheme textInputExtraColorScheme;

    public DarkSchwabTextInputColorScheme(ColorPalette palette, FocusColorScheme focusColorScheme) {
        FocusColorScheme focusErrorColorScheme = new DarkFocusErrorColorScheme(palette);
        BorderColorScheme borderColorScheme = createBorderColorScheme(palette);
        BorderColorScheme borderErrorColorScheme = createBorderErrorColorScheme(palette);
        ButtonColorScheme iconButtonColorScheme = createIconButtonColorScheme(palette);
        // One builder instance serves both the normal and the error schemes, so they share every
        // text color and differ only in their focus and border schemes. A setter called on it
        // between the two build calls would change only the error result.
        BasicTextInputColorScheme.Builder builder = createTextInputBuilder();
        textInputColorScheme = builder
                .build(palette, focusColorScheme, borderColorScheme, iconButtonColorScheme);
        textInputErrorColorScheme = builder
                .build(palette, focusErrorColorScheme, borderErrorColorScheme, iconButtonColorScheme);
        // The extra variant needs a separate builder because its background is D_114 rather than
        // D_101. Its focus, border and icon button parts are the same objects the normal scheme
        // uses.
        textInputExtraColorScheme = createTextInputExtraBuilder()
                .build(palette, focusColorScheme, borderColorScheme, iconButtonColorScheme);
    }

    /**
     * Shared by all three text input schemes. The disabled icon uses D_102 with a 0.20f argument
     * instead of a separate key.
     */
    private static ButtonColorScheme createIconButtonColorScheme(ColorPalette palette) {
        return ButtonColorScheme.iconButtonBuilder()
                .iconColor(D_126)
                .iconHoverColor(D_128)
                .iconPressedColor(D_128)
                .iconDisabledColor(D_102, 0.20f)
                .build(palette);
    }

    /**
     * Returns an unfinished builder. The palette and component schemes are supplied later, in the
     * constructor's build calls.
     */
    private static BasicTextInputColorScheme.Builder createTextInputBuilder() {
        return TextInputColorScheme.builder()
                .foreground(D_102)
                .disabledForeground(D_116)
                .placeholderForeground(D_126)
                .background(D_101)
                .disabledBackground(D_114)
                .selection(D_110)
                .textSelection(D_102);
    }

    private static BasicTextInputColorScheme.Builder createTextInputExtraBuilder() {
        return TextInputColorScheme.builder()
                .foreground(D_102)
                .disabledForeground(D_116)
                .placeholderForeground(D_126)
                .background(D_114)
                .disabledBackground(D_114)
                .selection(D_110)
                .textSelection(D_102);
    }

    private static BorderColorScheme createBorderColorScheme(ColorPalette palette) {
        return BorderColorScheme.builder()
                .border(D_126)
                .focusedBorder(D_FOCUS)
                .disabledBorder(D_105)
                .build(palette);
    }

    /**
     * Unlike the normal border scheme, this one sets no focusedBorder key, only border D_157 and
     * disabledBorder D_105.
     */
    private static BorderColorScheme createBorderErrorColorScheme(ColorPalette palette) {
        return BorderColorScheme.builder()
                .border(D_157)
                .disabledBorder(D_105)
                .build(palette);
    }

    public TextInputColorScheme getTextInput() {
        return textInputColorScheme;
    }

    public TextInputColorScheme getTextInputError() {
        return textInputErrorColorScheme;
    }

    public TextInputColorScheme getTextInputExtra() {
        return textInputExtraColorScheme;
    }

}
