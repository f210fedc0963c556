/*
 * Colors radio buttons and their icons in the bright theme. The constructor builds a map from four
 * component states to icon color schemes and passes it, with the palette and the focus scheme, to
 * AbstractRadioButtonColorScheme. Each icon scheme is built once from palette keys through a
 * builder bound to the palette. The text colors are overridden here.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.SelectPair;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonIconColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractRadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicRadioButtonIconColorScheme;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

public class BrightRadioButtonColorScheme extends AbstractRadioButtonColorScheme {

    public BrightRadioButtonColorScheme(ColorPalette palette, FocusColorScheme focusColorScheme) {
        // The map is built by a static method because no instance method may be called before the
        // super constructor has run.
        super(palette, focusColorScheme, createIconColorSchemes(palette));
    }

    /**
     * Normal, hover, pressed and disabled each get a border, background and foreground key. Hover
     * is the only state with B_201 as its background, pressed uses B_203 for both border and
     * foreground, and disabled uses B_204 for both.
     */
    private static Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> createIconColorSchemes(ColorPalette palette) {
        BasicRadioButtonIconColorScheme normalScheme = RadioButtonIconColorScheme.builder()
                .border(B_208)
                .background(B_212)
                .foreground(B_208)
                .build(palette);

        BasicRadioButtonIconColorScheme hoverScheme = RadioButtonIconColorScheme.builder()
                .border(B_203)
                .background(B_201)
                .foreground(B_208)
                .build(palette);

        BasicRadioButtonIconColorScheme pressedScheme = RadioButtonIconColorScheme.builder()
                .border(B_203)
                .background(B_212)
                .foreground(B_203)
                .build(palette);

        BasicRadioButtonIconColorScheme disabledScheme = RadioButtonIconColorScheme.builder()
                .border(B_204)
                .background(B_212)
                .foreground(B_204)
                .build(palette);

        // EnumMap keeps entries in ComponentState order, and only the four states put below have
        // an entry.
        Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> colorSchemes = new EnumMap<>(ComponentState.class);
        // The same scheme fills both halves of each SelectPair, so icon colors change with state
        // but not with selection.
        colorSchemes.put(ComponentState.NORMAL, new SelectPair<>(normalScheme, normalScheme));
        colorSchemes.put(ComponentState.HOVER, new SelectPair<>(hoverScheme, hoverScheme));
        colorSchemes.put(ComponentState.PRESSED, new SelectPair<>(pressedScheme, pressedScheme));
        colorSchemes.put(ComponentState.DISABLED, new SelectPair<>(disabledScheme, disabledScheme));
        return colorSchemes;
    }

    @Override
    public Color getForegroundColor() {
        return palette.getColor(B_203);
    }

    @Override
    public Color getDisabledForegroundColor() {
        return palette.getColor(B_205);
    }
}
