package com.fenvetro.tos.ui.user.plaf.util;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

/**
 * A class that supplies UI-related metrics like font sizes.
 */
@SuppressWarnings("deprecation")
public class UIMetrics {
    /**
     * No instances of this class exist
     */
    private UIMetrics() {}

    /**
     * Every conversion reads the current regular font size, so results follow the active look and
     * feel and are not cached.
     */
    private static float getFontSize() {
        return LAFUtil.getFontSize(FontSize.REGULAR);
    }

    /**
     * Converts from 'FS' size to pixels
     * @param x the size in 'FS' units
     * @return the converted size in pixels
     */
    @Deprecated
    public static int convertFSToPixels(float x) {
        // Rounds half up; with a 12 px font, 1.25 FS gives 15.0 and so 15 px.
        return Math.round(x * getFontSize());
    }

    /**
     * Converts from pixels to 'FS' units
     * @param pixels the size in pixels
     * @return the converted size in 'FS' units
     */
    @Deprecated
    public static float convertPixelsToFS(int pixels) {
        // Float division, so a zero font size gives infinity or NaN rather than an exception.
        return pixels / LAFUtil.getFontSize(FontSize.REGULAR);
    }

    /**
     * @see UIMetrics#convertPixelsToFS(int)
     * @see UIMetrics#convertFSToPixels(float)
     */
    @Deprecated
    public static int getScaledSize(int pixels) {
        // Round trip through FS units; with a 12 px font, 18 px gives 1.5 FS and back 18 px, so
        // the result matches the input up to float rounding.
        return convertFSToPixels(convertPixelsToFS(pixels));
    }
}
