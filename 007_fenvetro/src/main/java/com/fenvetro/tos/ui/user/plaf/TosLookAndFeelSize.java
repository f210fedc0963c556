/*
 * Deprecated static helpers that report the default and current scale scheme of the look and feel
 * and measure text width in its default font.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Scale and text size helpers of the Look and Feel.
 */
@Deprecated
public class TosLookAndFeelSize {

    private TosLookAndFeelSize() {}

    /**
     * Always SMALL, whatever scheme is active.
     */
    public static ScaleScheme getDefault() {
        return ScaleScheme.SMALL;
    }

    @Deprecated
    public static ScaleScheme getCurrent() {
        return LAFUtil.getCurrent().getScaleScheme();
    }

    @Deprecated
    public static int getStringWidth(String str) {
        Font font = LAFUtil.getCurrent().getFontResolver().resolveFont(FontSettings.DEFAULT_FONT_SETTINGS);
        // FontMetrics has a protected constructor, so an empty anonymous subclass is used to get
        // metrics for the resolved font.
        FontMetrics metrics = new FontMetrics(font) {
            private static final long serialVersionUID = 7902495692229695915L;
        };
        // The width is truncated, not rounded, so 42.9 pixels becomes 42.
        return (int) metrics.getStringBounds(str, null).getWidth();
    }
}
