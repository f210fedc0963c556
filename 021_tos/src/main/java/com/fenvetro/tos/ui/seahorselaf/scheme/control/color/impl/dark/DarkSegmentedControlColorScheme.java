/*
 * Gives the segmented control's background one palette color and makes the disabled background
 * follow it. Focus and border come from the schemes passed to the base class.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractSegmentedControlColorScheme;

import java.awt.Color;

public class DarkSegmentedControlColorScheme extends AbstractSegmentedControlColorScheme {

    public DarkSegmentedControlColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme, BorderColorScheme borderColorScheme) {
        super(colorPalette, focusColorScheme, borderColorScheme);
    }


    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_109);
    }

    @Override
    public Color getDisabledBackgroundColor() {
        // Calls getBackgroundColor instead of repeating the key. The disabled background therefore
        // always matches the normal one, even in a subclass that overrides getBackgroundColor.
        return getBackgroundColor();
    }

}
