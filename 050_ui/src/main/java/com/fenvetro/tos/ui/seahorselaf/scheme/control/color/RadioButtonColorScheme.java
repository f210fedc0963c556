/*
 * Colors a radio button: focus, disabled text and an icon scheme chosen by component state and
 * selection. The two shorter overloads fix the state to NORMAL.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicRadioButtonColorScheme;

import java.awt.Color;

public interface RadioButtonColorScheme extends ComponentColorScheme {

    FocusColorScheme getFocusColorScheme();

    RadioButtonIconColorScheme getIconColorScheme(ComponentState state, boolean selected);

    Color getDisabledForegroundColor();

    /**
     * Shortcut for the NORMAL, unselected icon. The overload below keeps NORMAL but takes the
     * selection flag.
     */
    default RadioButtonIconColorScheme getIconColorScheme() {
        return getIconColorScheme(ComponentState.NORMAL, false);
    }

    default RadioButtonIconColorScheme getIconColorScheme(boolean selected) {
        return getIconColorScheme(ComponentState.NORMAL, selected);
    }

    static BasicRadioButtonColorScheme.Builder builder() {
        return new BasicRadioButtonColorScheme.Builder();
    }
}
