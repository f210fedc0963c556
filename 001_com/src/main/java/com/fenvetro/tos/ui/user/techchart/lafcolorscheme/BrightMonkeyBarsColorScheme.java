/*
 * Supplies a point color, a VA color and an ordered list of ten colors, all resolved from the
 * palette passed to the constructor. The list is rebuilt on every call from a fixed key table, so
 * its order always follows that table.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightMonkeyBarsColorScheme
        implements MonkeyBarsColorScheme
{
    private final ColorPalette palette;
    /**
     * The order of these ten keys sets the order of getMonkeyColors: index 0 comes from B_254 and
     * index 9 from B_250. Reordering or adding keys changes which color each index gets.
     */
    private static final ColorKey[] BRIGHT_MONKEY_COLOR_CODES = { B_254, B_257, B_224, B_210, B_226, B_246, B_209, B_207, B_214, B_250 };

    public BrightMonkeyBarsColorScheme(ColorPalette palette){
        this.palette = palette;
    }

    @Override
    public Color getPocColor() {
        return palette.getColor(B_249);
    }

    @Override
    public Color getVaColor() {
        // Uses the two-argument getColor overload with 0.05f, unlike the single-key lookups
        // elsewhere in this class.
        return palette.getColor(B_234, 0.05f);
    }

    @Override
    public List<Color> getMonkeyColors() {
        // Sized to the key table up front; a new list is built on each call, so two callers never
        // receive the same list object.
        List<Color> colors = new ArrayList<>(BRIGHT_MONKEY_COLOR_CODES.length);
        for (ColorKey key: BRIGHT_MONKEY_COLOR_CODES) {
            colors.add(palette.getColor(key));
        }
        return colors;
    }
}
