package com.fenvetro.tos.ui.seahorselaf.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

public class SeahorseUIHints {


    /**
     * Read once at class load and may be null. Later changes to desktop settings are not picked
     * up.
     */
    private static final Map<?, ?> DESKTOP_HINTS =
            (Map<?, ?>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");


    private SeahorseUIHints() {
    }

    /**
     * Make graphic rendering look the best way.
     * (Add new rendering hints here if needed).
     *
     * @param g graphic object that should look the best.
     */
    public static void tuneGraphics(Graphics g) {
        enableDrawingAA(g);
        enableTextAA(g);
    }


    /** Enable anti-aliasing for graphics drawing (including images). */
    public static void enableDrawingAA(Graphics g) {
        // Throws ClassCastException for a Graphics that is not a Graphics2D.
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Bicubic interpolation affects how scaled images are drawn.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    }


    /** Enable anti-aliasing for text drawing using the desktop font hints, if available. */
    public static void enableTextAA(Graphics g) {
        // Without desktop hints, text antialiasing is left as it was.
        if (DESKTOP_HINTS != null) {
            Graphics2D g2 = (Graphics2D) g;
            g2.addRenderingHints(DESKTOP_HINTS);
        }
    }
}
