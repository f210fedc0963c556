package com.fenvetro.tos.ui.controls.border;

import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;

/**
 * Create a border with an AWT Color at the indicated sides of the component. This color will be from separator color scheme.
 *
 * @see com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder
 */
public class SeparatorBorder extends SeahorseMatteBorder {

    /**
     * The color is read from the look and feel's separator color scheme through this getter rather
     * than fixed as a Color.
     */
    private static final ResourceGetter<Color> COLOR_GETTER = new SingleResourceGetter<>(laf -> {
        return laf.getColorScheme().getSeparatorColorScheme().getForegroundColor();
    });

    private static final float SIZE = 0.1f;

    /**
     * Only sides passed as true are drawn, with width SIZE. Sides passed as false get 0.
     */
    public SeparatorBorder(boolean top, boolean left, boolean bottom, boolean right) {
        super(
            top ? SIZE : 0,
            left ? SIZE : 0,
            bottom ? SIZE : 0,
            right ? SIZE : 0,
            COLOR_GETTER
        );
    }
}
