/*
 * Supplies border colors for the normal, focused and disabled states plus an optional shadow
 * color, and offers a builder for the basic implementation.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicBorderColorScheme;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

public interface BorderColorScheme {

    Color getBorderColor();

    Color getFocusedBorderColor();

    Color getDisabledBorderColor();

    /**
     * May be null, so callers must check it before use.
     */
    @Nullable
    Color getBorderShadowColor();

    static BasicBorderColorScheme.Builder builder() {
        return new BasicBorderColorScheme.Builder();
    }
}
