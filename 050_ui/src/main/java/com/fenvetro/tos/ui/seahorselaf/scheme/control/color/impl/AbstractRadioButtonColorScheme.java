/*
 * Base radio button scheme that keeps a map from component state to a pair of icon schemes, one
 * selected and one unselected, and looks a scheme up by state and selection flag. The background
 * is always the palette's transparent color. Subclasses supply the foreground and disabled colors.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.SelectPair;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonIconColorScheme;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

public abstract class AbstractRadioButtonColorScheme implements RadioButtonColorScheme {

    protected final ColorPalette palette;

    private final FocusColorScheme focusColorScheme;

    private final Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> iconColorSchemes;

    protected AbstractRadioButtonColorScheme(ColorPalette palette,
                                             FocusColorScheme focusColorScheme,
                                             Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> iconColorSchemes) {
        this.palette = palette;
        this.focusColorScheme = focusColorScheme;
        // Copies the caller's map into an EnumMap, so later changes to the argument do not reach
        // this scheme. The empty case needs the class-token constructor, because copying an empty
        // map that is not an EnumMap into an EnumMap throws IllegalArgumentException.
        this.iconColorSchemes = !iconColorSchemes.isEmpty() ? new EnumMap<>(iconColorSchemes) : new EnumMap<>(ComponentState.class);
    }

    @Override
    public Color getBackgroundColor() {
        return palette.getTransparent();
    }

    @Override
    public FocusColorScheme getFocusColorScheme() {
        return focusColorScheme;
    }

    @Override
    public RadioButtonIconColorScheme getIconColorScheme(ComponentState state, boolean selected) {
        // Expects an entry for every state asked about. A state missing from the map yields a null
        // pair and a NullPointerException on the next line. Example: for HOVER with selected true,
        // the HOVER pair's selected scheme is returned.
        SelectPair<RadioButtonIconColorScheme> pair = iconColorSchemes.get(state);
        return selected ? pair.getSelected() : pair.getUnselected();
    }
}
