/*
 * Shadow thickness and shadow arc multiplier, plus a builder for the basic shadow border
 * implementation.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BasicShadowBorderSizeScheme;

public interface ShadowBorderSizeScheme {
    float getShadowThickness();
    float getShadowArcMultiplier();

    static BasicShadowBorderSizeScheme.Builder builder() {
        return new BasicShadowBorderSizeScheme.Builder();
    }
}
