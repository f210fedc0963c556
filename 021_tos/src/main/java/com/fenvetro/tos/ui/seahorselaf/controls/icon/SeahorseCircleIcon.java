/*
 * A circle icon whose radius is stored in font-size units and converted to pixels on each look and
 * feel update.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

public final class SeahorseCircleIcon extends CircleIcon implements LAFAware {
    private final float radius;

    public SeahorseCircleIcon(float radius) {
        this.radius = radius;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Converts from the stored radius every time, so the pixel radius tracks the current look
        // and feel.
        setRadius(LAFUtil.convertFontSizeToPixels(laf, radius));
    }
}
