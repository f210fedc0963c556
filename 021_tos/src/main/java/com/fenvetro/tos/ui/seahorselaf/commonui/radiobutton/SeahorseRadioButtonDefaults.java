/*
 * Fallback values for radio buttons: the color scheme getter and the icon dimensions in font-size
 * units.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

public class SeahorseRadioButtonDefaults {
    public static final ResourceGetter<RadioButtonColorScheme> COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> laf.getColorScheme().getRadioButtonColorScheme());

    /**
     * At 1.2 the icon is a little larger than the font size; the border and inner widths are taken
     * off the diameter twice each.
     */
    public static final float ICON_SIZE_FS = 1.2f;
    public static final float ICON_BORDER_WIDTH_FS = 0.1f;
    public static final float ICON_INNER_WIDTH_FS = 0.25f;

    public static final float FOCUS_TEXT_GAP_FS = 0.2f;

    private SeahorseRadioButtonDefaults() {
    }
}
