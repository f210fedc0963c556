/*
 * Base dark text input scheme that resolves the text, disabled, placeholder, background and
 * selection colors from fixed palette keys. Focus, border and right icon button schemes pass
 * straight to the abstract base. The error, transparent and table variants subclass it and replace
 * only some of these lookups.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractTextInputColorScheme;

import java.awt.Color;

/**
 * Dark Text Field Color Scheme implementation.
 */
public class DarkTextInputColorScheme extends AbstractTextInputColorScheme {
    public DarkTextInputColorScheme(final ColorPalette colorPalette, final FocusColorScheme focusColorScheme,
                                    final BorderColorScheme borderColorScheme,
                                    final ButtonColorScheme rightIconButtonColorScheme) {
        super(colorPalette, focusColorScheme, borderColorScheme, rightIconButtonColorScheme);
    }

    /**
     * Normal text and text shown inside a selection both resolve to D_102, so selected text keeps
     * its color and only the selection fill changes.
     */
    public Color getTextInputForeground() {
        return this.colorPalette.getColor(ColorKey.D_102);
    }

    public Color getTextInputDisabledForeground() {
        return this.colorPalette.getColor(ColorKey.D_104);
    }

    /**
     * Placeholder uses D_106, which differs from the D_104 disabled foreground, so hint text and
     * disabled text stay distinct.
     */
    public Color getTextInputPlaceholderForeground() {
        return this.colorPalette.getColor(ColorKey.D_106);
    }

    @Override
    public Color getTextInputBackground() {
        // Overridden by the error variant (D_144) and the transparent variant. Changing this key
        // does not affect them.
        return this.colorPalette.getColor(ColorKey.D_114);
    }

    @Override
    public Color getTextInputDisabledBackground() {
        return this.colorPalette.getColor(ColorKey.D_115);
    }

    /**
     * D_110 is also the tree selection background and the trader log note symbol color.
     */
    public Color getTextInputSelectionColor() {
        return this.colorPalette.getColor(ColorKey.D_110);
    }

    public Color getTextInputTextSelectionColor() {
        return this.colorPalette.getColor(ColorKey.D_102);
    }
}
