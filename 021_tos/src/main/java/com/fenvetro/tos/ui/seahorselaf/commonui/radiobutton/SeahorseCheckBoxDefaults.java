/*
 * Fallback values for check boxes: a getter reading the check box sub-scheme of the control size
 * scheme, and sizes in font-size units.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

public class SeahorseCheckBoxDefaults {
    public static final ResourceGetter<CheckBoxSizeScheme> SIZE_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> laf.getControlsSizeScheme().getCheckBoxSizeScheme());

    /**
     * The box is one font size wide and its border a tenth of that; CheckBoxIcon converts both to
     * pixels.
     */
    public static final float BOX_SIZE_FS = 1.0f;
    public static final float BOX_THICKNESS_FS = 0.1f;
    public static final float ICON_TEXT_GAP_FS = 0.2f;

    private SeahorseCheckBoxDefaults() {
    }
}
