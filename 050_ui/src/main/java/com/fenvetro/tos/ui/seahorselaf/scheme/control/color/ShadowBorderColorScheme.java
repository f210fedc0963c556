/*
 * Defines a shadow color and the opacity the shadow starts at, with a builder for the basic
 * implementation.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicShadowBorderColorScheme;

import java.awt.Color;

public interface ShadowBorderColorScheme {

    Color getShadowColor();

    float getInitialOpacity();

    static BasicShadowBorderColorScheme.Builder builder() {
        return new BasicShadowBorderColorScheme.Builder();
    }
}
