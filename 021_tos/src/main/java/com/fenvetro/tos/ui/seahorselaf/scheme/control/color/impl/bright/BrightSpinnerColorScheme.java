/*
 * Bright spinner colors, with every color decided by AbstractSpinnerColorScheme from the schemes
 * passed in. Nothing is overridden, so changing a spinner color means changing one of the nine
 * arguments or the abstract parent.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DoubleLineBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractSpinnerColorScheme;

public class BrightSpinnerColorScheme extends AbstractSpinnerColorScheme {

    /**
     * There are three separate button schemes: the main buttons, the predefined-values button and
     * the modes button. There are also two text input schemes, a general one and one for the text
     * editor. Callers must pass them in this order, because arguments of the same type are not
     * checked by the compiler for position.
     */
    public BrightSpinnerColorScheme(ColorPalette colorPalette,
                                    FocusColorScheme focusColorScheme,
                                    BorderColorScheme inputBorderColorScheme,
                                    TextInputColorScheme textInputColorScheme,
                                    TextInputColorScheme textEditorInputColorScheme,
                                    ButtonColorScheme buttonColorScheme,
                                    ButtonColorScheme predefinedValuesButtonColorScheme,
                                    ButtonColorScheme modesButtonColorScheme,
                                    DoubleLineBorderColorScheme doubleLineBorderColorScheme)
    {
        // Forwards all nine arguments in the same order they were received.
        super(colorPalette, focusColorScheme, inputBorderColorScheme, textInputColorScheme,
                textEditorInputColorScheme, buttonColorScheme,
                predefinedValuesButtonColorScheme, modesButtonColorScheme, doubleLineBorderColorScheme);
    }
}
