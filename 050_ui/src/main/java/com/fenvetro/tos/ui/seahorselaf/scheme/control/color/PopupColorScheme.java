/*
 * Adds a popup background and border color to the shadow color and opacity of a shadow border,
 * with a builder for the basic implementation.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicPopupColorScheme;

import java.awt.Color;

public interface PopupColorScheme extends ShadowBorderColorScheme {

    Color getPopupBackground();

    Color getPopupBorderColor();

    static BasicPopupColorScheme.Builder builder() {
        return new BasicPopupColorScheme.Builder();
    }
}
