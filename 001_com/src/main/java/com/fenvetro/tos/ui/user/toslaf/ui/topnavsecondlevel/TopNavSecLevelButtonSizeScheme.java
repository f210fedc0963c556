/*
 * Flat button size scheme with a pressed background gap of 0.3 and corner arc of 0.2, in font-size
 * units.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.topnavsecondlevel;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FlatButtonSizeSchemeImpl;

class TopNavSecLevelButtonSizeScheme extends FlatButtonSizeSchemeImpl {

    public float getPressedBackgroundGap() {
        return 0.3f;
    }

    public float getPressedBackgroundArc() {
        return 0.2f;
    }

}
