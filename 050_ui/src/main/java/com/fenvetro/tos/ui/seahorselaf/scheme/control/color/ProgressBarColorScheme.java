/*
 * Extends the component colors with bright and dark stripe colors for determinate and
 * indeterminate progress, plus an optional inner glow.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicProgressBarColorScheme;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

public interface ProgressBarColorScheme extends ComponentColorScheme {

    Color getBrightStripColor();

    Color getDarkStripColor();

    Color getIndeterminateBrightStripColor();

    Color getIndeterminateDarkStripColor();

    /**
     * May be null, so callers check it before use.
     */
    @Nullable
    Color getInnerGlowColor();

    static BasicProgressBarColorScheme.Builder builder() {
        return new BasicProgressBarColorScheme.Builder();
    }
}
