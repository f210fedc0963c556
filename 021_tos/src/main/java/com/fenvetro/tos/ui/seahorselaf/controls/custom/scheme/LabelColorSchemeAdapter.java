/*
 * Abstract adapter whose default colors come from the label scheme of a full color scheme, or from
 * a scheme given directly. It reuses the parent's foreground and background delegation.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

@SuppressWarnings("WeakerAccess")
public abstract class LabelColorSchemeAdapter extends ComponentColorSchemeAdapter {

    protected LabelColorSchemeAdapter(ColorScheme colorScheme) {
        this(colorScheme.getLabelColorScheme());
    }

    protected LabelColorSchemeAdapter(ComponentColorScheme labelColorScheme) {
        super(labelColorScheme);
    }

}
