/*
 * Supplies a resource in dark and bright forms and chooses one from the look and feel's color
 * space.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

public interface ResourceGetter<K> {
    K getDarkResource(SeahorseLookAndFeel laf);
    K getBrightResource(SeahorseLookAndFeel laf);

    default K resolveResource(SeahorseLookAndFeel laf) {
        // Only DARK selects the dark resource; every other color space gets the bright one. laf is
        // dereferenced here, so it must be non-null.
        switch (laf.getColorPalette().getColorSpace()) {
            case DARK:
                return getDarkResource(laf);
            default:
                return getBrightResource(laf);
        }
    }
}
