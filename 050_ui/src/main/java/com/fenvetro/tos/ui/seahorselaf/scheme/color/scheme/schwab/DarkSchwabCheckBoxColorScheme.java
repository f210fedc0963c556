/*
 * Builds two check-box colour schemes for the dark theme, a default one and a green one, once per
 * instance. Both use the same text foreground keys. Each gets its own map from component state to
 * a pair of icon schemes, produced by a static helper from the palette. The aggregate scheme
 * passes in the palette and the shared focus scheme, then reads the results through the two
 * getters, which return the same objects on every call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.SelectPair;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonIconColorScheme;

import java.util.EnumMap;
import java.util.Map;

class DarkSchwabCheckBoxColorScheme {

    /**
     * Both fields are assigned once in the constructor and never replaced, so every caller shares
     * one instance of each.
     */
    private final RadioButtonColorScheme checkBox;
    private final RadioButtonColorScheme greenCheckBox;

    public DarkSchwabCheckBoxColorScheme(ColorPalette palette, FocusColorScheme focusColorScheme) {
        checkBox = createCheckBoxColorScheme(palette, focusColorScheme);
        greenCheckBox = createGreenCheckBoxColorScheme(palette, focusColorScheme);
    }

    /**
     * Its text colour keys match the green variant, so the only difference between the two check
     * boxes is the icon map passed to build.
     */
    private static RadioButtonColorScheme createCheckBoxColorScheme(ColorPalette palette, FocusColorScheme focusColorScheme) {
        return RadioButtonColorScheme.builder()
                .foreground(ColorKey.D_102)
                .disabledForeground(ColorKey.D_116)
                .build(palette, focusColorScheme, createIconColorSchemes(palette));
    }

    /**
     * Builds four icon schemes and places them into a fresh EnumMap. The selected enabled icon
     * uses a different background key from the unselected one, while its border and foreground
     * keys stay the same.
     */
    private static Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> createIconColorSchemes(ColorPalette palette) {
        RadioButtonIconColorScheme normal = RadioButtonIconColorScheme.builder()
                .border(ColorKey.D_126)
                .background(ColorKey.D_101)
                .foreground(ColorKey.D_102)
                .build(palette);
        RadioButtonIconColorScheme normalSelected = RadioButtonIconColorScheme.builder()
                .border(ColorKey.D_126)
                .background(ColorKey.D_SCHWAB_ACTIVE)
                .foreground(ColorKey.D_102)
                .build(palette);
        RadioButtonIconColorScheme disabled = RadioButtonIconColorScheme.builder()
                .border(ColorKey.D_116)
                .background(ColorKey.D_114)
                .foreground(ColorKey.D_102, 0.4f)
                .build(palette);
        RadioButtonIconColorScheme disabledSelected = RadioButtonIconColorScheme.builder()
                .border(ColorKey.D_116)
                .background(ColorKey.D_SCHWAB_FADED)
                .foreground(ColorKey.D_102, 0.4f)
                .build(palette);

        // The EnumMap holds only the four states put below, so any other ComponentState constant
        // has no entry. Each SelectPair takes the scheme built as normal (or disabled) first and
        // its selected counterpart second.
        Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> colorSchemes = new EnumMap<>(ComponentState.class);
        colorSchemes.put(ComponentState.NORMAL, new SelectPair<>(normal, normalSelected));
        // HOVER and PRESSED reuse the NORMAL scheme objects, so the icon looks the same when
        // hovered or pressed. To give hover its own look, build a fifth scheme rather than editing
        // normal, because editing normal would also change NORMAL and PRESSED.
        colorSchemes.put(ComponentState.HOVER, new SelectPair<>(normal, normalSelected));
        colorSchemes.put(ComponentState.PRESSED, new SelectPair<>(normal, normalSelected));
        colorSchemes.put(ComponentState.DISABLED, new SelectPair<>(disabled, disabledSelected));
        return colorSchemes;
    }

    private static RadioButtonColorScheme createGreenCheckBoxColorScheme(ColorPalette palette, FocusColorScheme focusColorScheme) {
        return RadioButtonColorScheme.builder()
                .foreground(ColorKey.D_102)
                .disabledForeground(ColorKey.D_116)
                .build(palette, focusColorScheme, createGreenIconColorSchemes(palette));
    }

    /**
     * Same layout as createIconColorSchemes, except that the two selected schemes use their own
     * background keys. Borders, foregrounds and the state mapping are identical, so a change to
     * one map usually belongs in the other as well.
     */
    private static Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> createGreenIconColorSchemes(ColorPalette palette) {
        RadioButtonIconColorScheme normal = RadioButtonIconColorScheme.builder()
                .border(ColorKey.D_126)
                .background(ColorKey.D_101)
                .foreground(ColorKey.D_102)
                .build(palette);
        RadioButtonIconColorScheme normalSelected = RadioButtonIconColorScheme.builder()
                .border(ColorKey.D_126)
                .background(ColorKey.D_117)
                .foreground(ColorKey.D_102)
                .build(palette);
        RadioButtonIconColorScheme disabled = RadioButtonIconColorScheme.builder()
                .border(ColorKey.D_116)
                .background(ColorKey.D_114)
                .foreground(ColorKey.D_102, 0.4f)
                .build(palette);
        RadioButtonIconColorScheme disabledSelected = RadioButtonIconColorScheme.builder()
                .border(ColorKey.D_116)
                .background(ColorKey.D_136)
                .foreground(ColorKey.D_102, 0.4f)
                .build(palette);

        Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> colorSchemes = new EnumMap<>(ComponentState.class);
        colorSchemes.put(ComponentState.NORMAL, new SelectPair<>(normal, normalSelected));
        colorSchemes.put(ComponentState.HOVER, new SelectPair<>(normal, normalSelected));
        colorSchemes.put(ComponentState.PRESSED, new SelectPair<>(normal, normalSelected));
        colorSchemes.put(ComponentState.DISABLED, new SelectPair<>(disabled, disabledSelected));
        return colorSchemes;
    }

    public RadioButtonColorScheme getCheckBox() {
        return checkBox;
    }

    public RadioButtonColorScheme getGreenCheckBox() {
        return greenCheckBox;
    }
}
