package com.fenvetro.tos.ui.util;

import java.awt.Color;

/**
 * {@code ColorUtil} contains helpful functions for {@code Color} class.
 */
public class ColorUtil {

    public final static Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);

    private final static int HEX_RADIX = 16;

    private ColorUtil() {
    }

    /**
     * Mix two colors.
     *
     * @param color1 first color
     * @param color2 second color
     * @param part   color part: 0.1 for more of first color and less of second color
     * @return mixed color
     */
    public static Color mix(Color color1, Color color2, double part) {
        float[] oldRgb = color1.getColorComponents(null);
        float[] pollution = color2.getColorComponents(null);
        float[] newRgb = new float[3];
        for (int i = 0; i < newRgb.length; i++) {
            // Channels are weighted by part, clamped to 0..1, and alpha is dropped. Red 1.0 mixed
            // with 0.0 at part 0.25 gives 0.75.
            newRgb[i] = (float)Math.max(0, Math.min(1, oldRgb[i] * (1 - part) + pollution[i] * part));
        }

        return new Color(newRgb[0], newRgb[1], newRgb[2]);
    }

    public static String getRGBHex(Color color) {
        // Drops alpha and pads to six digits, so opaque blue gives "0000ff".
        return String.format("%06x", (color.getRGB() & 0xFFFFFF));
    }

    public static String getAlphaRGBHex(Color color) {
        // Includes alpha without padding, so alpha below 0x10 yields fewer than eight digits.
        return Integer.toHexString(color.getRGB());
    }

    public static Color getColor(String colorHex) {
        // Parsed as long so eight-digit values above 7fffffff fit. Six-digit input gets alpha 0.
        return new Color((int)Long.parseLong(colorHex, HEX_RADIX), true);
    }

    public static Color getColor(int rgb, float alpha) {
        // Rounds alpha 0..1 to 0..255, so 0.5 gives 128. Alpha bits already in rgb are OR'ed in,
        // which is why the Color overload clears them.
        int iAlpha = (int)(alpha * 255 + 0.5);
        iAlpha = ((iAlpha & 0xFF) << 24); //shift into position
        rgb = rgb | iAlpha;
        return new Color(rgb, true);
    }

    public static Color getColor(Color rgb, float alpha) {
        return getColor(rgb.getRGB() & 0xFFFFFF, alpha);
    }

}
