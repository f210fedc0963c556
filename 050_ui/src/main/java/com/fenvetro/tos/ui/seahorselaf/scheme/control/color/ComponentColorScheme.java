/*
 * Base colors for any component: background, foreground and an optional border scheme, plus a
 * builder for the basic implementation.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicComponentColorScheme;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

public interface ComponentColorScheme {

    Color getBackgroundColor();

    Color getForegroundColor();

    /**
     * Null by default, meaning no border scheme. Implementations override it to supply one.
     */
    @Nullable
    default BorderColorScheme getBorderColorScheme() {
        return null;
    }

    static BasicComponentColorScheme.Builder builder() {
        return new BasicComponentColorScheme.Builder();
    }
}
