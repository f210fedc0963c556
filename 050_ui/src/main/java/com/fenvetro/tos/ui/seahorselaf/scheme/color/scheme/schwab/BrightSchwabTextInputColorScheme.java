/*
 * Produces three bright Schwab text-input schemes: normal, error and extra. The constructor first
 * builds the shared parts: an error focus scheme, normal and error border schemes, and an
 * icon-button scheme. It then combines these parts with colour builders. The caller's focus scheme
 * goes to the normal and extra inputs, while the error input gets a BrightFocusErrorColorScheme
 * created here. The normal and error inputs come from the same builder, and the extra builder
 * differs only in its background key.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicTextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFocusErrorColorScheme;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

class BrightSchwabTextInputColorScheme {
    private final TextInputColorScheme textInputColorScheme;
    private final TextInputColorScheme textInputErrorColorScheme;
    private final TextInputColorScheme textInputExtraColorScheme;

    /**
     * focusColorScheme comes from the caller and is passed unchanged to the normal and extra
     * inputs.
     */
    public BrightSchwabTextInputColorScheme(ColorPalette palette,
        FocusColorScheme focusColorScheme)
    {
        FocusColorScheme focusErrorColorScheme = new BrightFocusErrorColorScheme(palette);

        BorderColorScheme borderColorScheme = createBorderColorScheme(palette);
        BorderColorScheme borderErrorColorScheme = createBorderErrorColorScheme(palette);

        // This single icon-button scheme is passed to all three inputs.
        ButtonColorScheme iconButtonColorScheme = createIconButtonColorScheme(palette);

        // One builder feeds two build calls, so the normal and error inputs share every colour
        // key. Only the focus and border schemes passed in differ.
        BasicTextInputColorScheme.Builder builder = createTextInputBuilder();
        this.textInputColorScheme = builder.build(palette, focusColorScheme, borderColorScheme,
            iconButtonColorScheme);

        this.textInputErrorColorScheme = builder.build(palette, focusErrorColorScheme, borderErrorColorScheme,
            iconButtonColorScheme);

        // Uses its own builder, whose only difference is a B_252 background instead of B_201. It
        // reuses the normal focus and border schemes.
        this.textInputExtraColorScheme = createTextInputExtraBuilder()
            .build(palette, focusColorScheme, borderColorScheme, iconButtonColorScheme);
    }

    /**
     * Hover and pressed icons share B_208. The disabled icon uses B_202 at factor 0.2f.
     */
    private static ButtonColorScheme createIconButtonColorScheme(ColorPalette palette) {
        return ButtonColorScheme.iconButtonBuilder()
            .iconColor(B_207)
            .iconHoverColor(B_208)
            .iconPressedColor(B_208)
            .iconDisabledColor(B_202, 0.2f)
            .build(palette);
    }

    /**
     * Returns an unbuilt builder so that the constructor can call build on it with different focus
     * and border schemes.
     */
    private static BasicTextInputColorScheme.Builder createTextInputBuilder() {
        return TextInputColorScheme.builder()
            .foreground(B_202)
            .disabledForeground(B_206)
            .placeholderForeground(B_206)
            .background(B_201)
            .disabledBackground(B_236)
            .selection(B_211)
            .textSelection(B_201);
    }

    private static BasicTextInputColorScheme.Builder createTextInputExtraBuilder() {
        return TextInputColorScheme.builder()
            .foreground(B_202)
            .disabledForeground(B_206)
            .placeholderForeground(B_206)
            .background(B_252)
            .disabledBackground(B_236)
            .selection(B_211)
            .textSelection(B_201);
    }

    /**
     * Normal border: B_206 at rest, B_FOCUS when focused and B_204 when disabled.
     */
    private static BorderColorScheme createBorderColorScheme(ColorPalette palette) {
        return BorderColorScheme.builder()
            .border(B_206)
            .focusedBorder(B_FOCUS)
            .disabledBorder(B_204)
            .build(palette);
    }

    /**
     * Sets only the border and disabled-border keys; no focused-border key is given here, unlike
     * in createBorderColorScheme.
     */
    private static BorderColorScheme createBorderErrorColorScheme(ColorPalette palette) {
        return BorderColorScheme.builder()
            .border(B_223)
            .disabledBorder(B_204)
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
