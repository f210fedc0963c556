/*
 * Extends the popup menu sizes with vertical and horizontal content margins and supplies a builder
 * for the basic implementation.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BasicBalloonTipMenuSizeScheme;

public interface BalloonTipMenuSizeScheme extends PopupMenuSizeScheme {
    float getPopupContentVerticalMargin();
    float getPopupContentHorizontalMargin();

    static BasicBalloonTipMenuSizeScheme.Builder builder() {
        return new BasicBalloonTipMenuSizeScheme.Builder();
    }
}
