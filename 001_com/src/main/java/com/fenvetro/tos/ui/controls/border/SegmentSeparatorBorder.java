/*
 * Matte border drawn only on the chosen sides, coloured with the foreground of the
 * segment-separator colour scheme taken from the look and feel.
 */
package com.fenvetro.tos.ui.controls.border;

import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;

public class SegmentSeparatorBorder extends SeahorseMatteBorder {

    /**
     * One getter is shared by all instances; its lambda maps a look and feel to that foreground
     * colour.
     */
    private static final ResourceGetter<Color> COLOR_GETTER = new SingleResourceGetter<Color>(laf -> {
        return laf.getColorScheme().getSegmentSeparatorColorScheme().getForegroundColor();
    });

    private static final float SIZE = 0.1f;

    public SegmentSeparatorBorder(boolean top, boolean left, boolean bottom, boolean right) {
        // Each flag picks SIZE or 0 for its side, so passing all four as false gives no edge at
        // all.
        super(
            top ? SIZE : 0,
            left ? SIZE : 0,
            bottom ? SIZE : 0,
            right ? SIZE : 0,
            COLOR_GETTER
        );
    }
}
