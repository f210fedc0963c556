/*
 * Gives segment buttons the dark button colors with no overrides, and adds a constructor that
 * builds the scheme from an existing button scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;

public class DarkSegmentButtonColorScheme extends DarkButtonColorScheme {

    /**
     * Takes the focus, border and inner glow sub-schemes from buttonColorScheme, so the segment
     * button shares those objects with it. Only the palette is given separately. A null
     * buttonColorScheme fails here with a NullPointerException.
     */
    public DarkSegmentButtonColorScheme(ColorPalette colorPalette, ButtonColorScheme buttonColorScheme) {
        this(
            colorPalette,
            buttonColorScheme.getButtonFocusColorScheme(),
            buttonColorScheme.getButtonBorderColorScheme(),
            buttonColorScheme.getButtonInnerGlowColorScheme()
        );
    }

    /**
     * Forwards everything to DarkButtonColorScheme in the same order.
     */
    public DarkSegmentButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme, BorderColorScheme borderColorScheme, InnerGlowColorScheme innerGlowColorScheme) {
        super(colorPalette, focusColorScheme, borderColorScheme, innerGlowColorScheme);
    }

}
