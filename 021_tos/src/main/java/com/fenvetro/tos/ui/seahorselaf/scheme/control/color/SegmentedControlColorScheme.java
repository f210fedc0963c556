package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of a segmented control: focus and border schemes, background and segment separators.
 */
public interface SegmentedControlColorScheme {

    FocusColorScheme getFocusColorScheme();

    BorderColorScheme getBorderColorScheme();

    Color getBackgroundColor();

    Color getDisabledBackgroundColor();

    Color getSeparatorColor();

    Color getDisabledSeparatorColor();
}
