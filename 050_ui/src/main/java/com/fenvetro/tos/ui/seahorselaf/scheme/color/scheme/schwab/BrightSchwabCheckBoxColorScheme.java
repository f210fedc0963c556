/*
 * Builds two checkbox color schemes from a palette and a shared focus scheme, once at
 * construction, and hands them out through getters. Each scheme gets fixed text keys plus a map
 * from component state to a pair of icon schemes. The two maps differ only in the background keys
 * of their selected entries. Normal, hover and pressed share one pair, so only the disabled state
 * changes the icon colors.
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

/**
 * Package-private holder. Both schemes are built in the constructor and never rebuilt, so each
 * getter returns the same instance on every call.
 */
class BrightSchwabCheckBoxColorScheme {

    /**
     * Default checkbox scheme; its selected icon background uses the active key.
     */
    private final RadioButtonColorScheme checkBox;
    /**
     * Variant whose selected icon backgrounds use B_217 and B_220 in place of the active and faded
     * keys.
     */
    private final RadioButtonColorScheme greenCheckBox;

    public BrightSchwabCheckBoxColorScheme(ColorPalette palette, FocusColorScheme focusColorScheme) {
        this.checkBox = createCheckBoxColorScheme(palette, focusColorScheme);
        this.greenCheckBox = createGreenCheckBoxColorScheme(palette, focusColorScheme);
    }

    private static RadioButtonColorScheme createCheckBoxColorScheme(ColorPalette palette,
                                                                    FocusColorScheme focusColorScheme) {
        // Text uses B_202, or B_206 when disabled. The icon map built below supplies the box
        // colors for each state.
        return RadioButtonColorScheme.builder()
                .foreground(ColorKey.B_202)
                .disabledForeground(ColorKey.B_206)
                .build(palette, focusColorScheme, createIconColorSchemes(palette));
    }

    private static Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> createIconColorSchemes(
            ColorPalette palette) {
        // The unselected box has the same key, B_201, for background and foreground; selecting it
        // changes only the background.
        RadioButtonIconColorScheme normal = RadioButtonIconColorScheme.builder()
                .border(ColorKey.B_206)
                .background(ColorKey.B_201)
                .foreground(ColorKey.B_201)
                .build(palette);
        RadioButtonIconColorScheme normalSelected = RadioButtonIconColorScheme.builder()
                .border(ColorKey.B_206)
                .background(ColorKey.B_SCHWAB_ACTIVE)
                .foreground(ColorKey.B_201)
                .build(palette);
        // Both disabled variants switch the border to B_204 and the foreground to B_213.
        RadioButtonIconColorScheme disabled = RadioButtonIconColorScheme.builder()
                .border(ColorKey.B_204)
                .background(ColorKey.B_236)
                .foreground(ColorKey.B_213)
                .build(palette);
        RadioButtonIconColorScheme disabledSelected = RadioButtonIconColorScheme.builder()
                .border(ColorKey.B_204)
                .background(ColorKey.B_SCHWAB_FADED)
                .foreground(ColorKey.B_213)
                .build(palette);
        // EnumMap keeps entries in the enum's declaration order and rejects null keys. Only four
        // states get entries, so a state not put here has no pair in this map.
        Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> colorSchemes =
                new EnumMap<>(ComponentState.class);
        colorSchemes.put(ComponentState.NORMAL, new SelectPair<>(normal, normalSelected));
        // Hover and pressed reuse the very same scheme objects as normal, so hovering or pressing
        // changes no icon color.
        colorSchemes.put(ComponentState.HOVER, new SelectPair<>(normal, normalSelected));
        colorSchemes.put(ComponentState.PRESSED, new SelectPair<>(normal, normalSelected));
        colorSchemes.put(ComponentState.DISABLED, new SelectPair<>(disabled, disabledSelected));
        return colorSchemes;
    }

    private static RadioButtonColorScheme createGreenCheckBoxColorScheme(ColorPalette palette,
                                                                         FocusColorScheme focusColorScheme) {
        // Same text keys as the default checkbox; only the icon map differs.
        return RadioButtonColorScheme.builder()
                .foreground(ColorKey.B_202)
                .disabledForeground(ColorKey.B_206)
                .build(palette, focusColorScheme, createGreenIconColorSchemes(palette));
    }

    private static Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> createGreenIconColorSchemes(
            ColorPalette palette) {
        RadioButtonIconColorScheme normal = RadioButtonIconColorScheme.builder()
                .border(ColorKey.B_206)
                .background(ColorKey.B_201)
                .foreground(ColorKey.B_201)
                .build(palette);
        // The selected background is B_217, where the default map uses the active key; the rest of
        // this pair matches createIconColorSchemes.
        RadioButtonIconColorScheme normalSelected = RadioButtonIconColorScheme.builder()
                .border(ColorKey.B_206)
                .background(ColorKey.B_217)
                .foreground(ColorKey.B_201)
                .build(palette);
        RadioButtonIconColorScheme disabled = RadioButtonIconColorScheme.builder()
                .border(ColorKey.B_204)
                .background(ColorKey.B_236)
                .foreground(ColorKey.B_213)
                .build(palette);
        // The disabled selected background B_220 replaces the faded key used by the default map.
        RadioButtonIconColorScheme disabledSelected = RadioButtonIconColorScheme.builder()
                .border(ColorKey.B_204)
                .background(ColorKey.B_220)
                .foreground(ColorKey.B_213)
                .build(palette);
        Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> colorSchemes =
                new EnumMap<>(ComponentState.class);
        // Same state layout as the default map: three states share one pair and disabled gets its
        // own.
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
