/*
 * Multipliers for small, big, extra-big and icon scaling, with two shared preset instances built
 * from fixed values.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontScaleSizeSchemeImpl;

public interface FontScaleSizeScheme {

    /**
     * The two presets pass the same first three constructor arguments and differ only in the
     * fourth.
     */
    FontScaleSizeScheme DEFAULT    = new FontScaleSizeSchemeImpl(0.8F , 1.23F, 1.64F, 1.41F);
    FontScaleSizeScheme TIGHT      = new FontScaleSizeSchemeImpl(0.8F , 1.23F, 1.64F, 1.09F);

    float getSmallScaleMultiplier();
    float getBigScaleMultiplier();
    float getExtraBigScaleMultiplier();
    float getIconScaleMultiplier();
}
