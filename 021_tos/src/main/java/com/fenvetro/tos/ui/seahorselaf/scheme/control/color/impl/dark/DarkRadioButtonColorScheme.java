/*
 * Builds the dark radio button colors: text colors come from the palette, and per-state icon
 * schemes are handed to AbstractRadioButtonColorScheme at construction. The icon map is made by a
 * static helper because it is evaluated inside the super(...) call, where Java allows no use of
 * the instance. After construction the superclass holds the map, and the two text getters read the
 * palette on each call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.SelectPair;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonIconColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractRadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicRadioButtonIconColorScheme;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class DarkRadioButtonColorScheme extends AbstractRadioButtonColorScheme {

    public DarkRadioButtonColorScheme(ColorPalette palette, FocusColorScheme focusColorScheme) {
        super(palette, focusColorScheme, createIconColorSchemes(palette));
    }

    /**
     * Each builder records border, background and foreground keys and receives the palette only at
     * build(palette). Hover reuses D_107 for border and foreground, and pressed reuses D_105.
     */
    private static Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> createIconColorSchemes(ColorPalette palette) {
        BasicRadioButtonIconColorScheme unselectedIconScheme = RadioButtonIconColorScheme.builder()
                .border(D_103)
                .background(D_101)
                .foreground(D_107)
                .build(palette);

        BasicRadioButtonIconColorScheme unselectedIconHoverScheme = RadioButtonIconColorScheme.builder()
                .border(D_107)
                .background(D_108)
                .foreground(D_107)
                .build(palette);

        BasicRadioButtonIconColorScheme unselectedIconPressedScheme = RadioButtonIconColorScheme.builder()
                .border(D_105)
                .background(D_101)
                .foreground(D_105)
                .build(palette);

        BasicRadioButtonIconColorScheme unselectedIconDisabledScheme = RadioButtonIconColorScheme.builder()
                .border(D_105)
                .background(D_115)
                .foreground(D_103)
                .build(palette);

        // Only four states are put, and EnumMap.get returns null for any state not put here. Both
        // halves of each SelectPair hold the same scheme object, so which half a caller picks
        // makes no difference.
        EnumMap<ComponentState, SelectPair<RadioButtonIconColorScheme>> colorSchemes = new EnumMap<>(ComponentState.class);
        colorSchemes.put(ComponentState.NORMAL, new SelectPair<>(unselectedIconScheme, unselectedIconScheme));
        colorSchemes.put(ComponentState.HOVER, new SelectPair<>(unselectedIconHoverScheme, unselectedIconHoverScheme));
        colorSchemes.put(ComponentState.PRESSED, new SelectPair<>(unselectedIconPressedScheme, unselectedIconPressedScheme));
        colorSchemes.put(ComponentState.DISABLED, new SelectPair<>(unselectedIconDisabledScheme, unselectedIconDisabledScheme));

        return colorSchemes;
    }

    @Override
    public Color getForegroundColor() {
        return palette.getColor(D_102);
    }

    /**
     * Disabled text uses D_103, the border key of the normal icon.
     */
    @Override
    public Color getDisabledForegroundColor() {
        return palette.getColor(D_103);
    }
}
