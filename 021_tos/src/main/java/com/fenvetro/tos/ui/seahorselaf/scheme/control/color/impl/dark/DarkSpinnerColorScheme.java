/*
 * Adds nothing to AbstractSpinnerColorScheme: the dark spinner is whatever the base class builds
 * from the nine schemes passed to it.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DoubleLineBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractSpinnerColorScheme;

public class DarkSpinnerColorScheme extends AbstractSpinnerColorScheme {

    /**
     * Forwards all nine arguments in the same order. There are two TextInputColorScheme and three
     * ButtonColorScheme parameters, so a swapped pair of the same type still compiles and silently
     * gives a part the wrong scheme.
     */
    public DarkSpinnerColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme, BorderColorScheme buttonBorderColorScheme, TextInputColorScheme textInputColorScheme, TextInputColorScheme textEditorInputColorScheme, ButtonColorScheme buttonColorScheme, ButtonColorScheme predefinedValuesButtonColorScheme, ButtonColorScheme modesButtonColorScheme, DoubleLineBorderColorScheme doubleLineBorderColorScheme) {
        super(colorPalette, focusColorScheme, buttonBorderColorScheme, textInputColorScheme, textEditorInputColorScheme, buttonColorScheme, predefinedValuesButtonColorScheme, modesButtonColorScheme, doubleLineBorderColorScheme);
    }

}
