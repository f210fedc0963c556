/*
 * Deprecated font constants, set when the interface is initialized: a big label font at twice one
 * font-size unit in pixels, and a small font at the look-and-feel's small size.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.plaf.util.UIMetrics;

import java.awt.Font;

import javax.swing.UIManager;

@Deprecated
interface Fonts {
    int X = UIMetrics.convertFSToPixels(1);
    Font BIG_FONT =
        UIManager.getFont("Label.font").
            deriveFont(2F * X);
    Font SMALL_FONT =
        BIG_FONT.deriveFont(
            LAFUtil.getFontSize(FontSize.SMALL));
}
