/*
 * Builds the two alert pill color schemes once, during construction, by passing the palette to two
 * subclass factory methods. The getters then return those same two instances. Subclasses choose
 * the schemes, and this class only keeps them.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.user.techchart.AlertPillsColorScheme;

public abstract class AbstractAlertPillsColorScheme implements AlertPillsColorScheme {
    private final ComponentColorScheme alertPillColorScheme;
    private final ComponentColorScheme alertPillHoverColorScheme;

    /**
     * Both factories run inside this super constructor, before any subclass field is set. An
     * implementation should therefore build its scheme from the palette argument alone.
     */
    public AbstractAlertPillsColorScheme(ColorPalette colorPalette) {
        alertPillColorScheme = createAlertPillColorScheme(colorPalette);
        alertPillHoverColorScheme = createAlertPillHoverColorScheme(colorPalette);
    }

    protected abstract ComponentColorScheme createAlertPillColorScheme(ColorPalette colorPalette);

    protected abstract ComponentColorScheme createAlertPillHoverColorScheme(ColorPalette colorPalette);

    public ComponentColorScheme getAlertPillColorScheme() {
        return alertPillColorScheme;
    }

    public ComponentColorScheme getAlertPillHoverColorScheme() {
        return alertPillHoverColorScheme;
    }
}
