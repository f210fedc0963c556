/*
 * Paints a progress bar with rounded ends. A determinate bar fills a full-width rounded rectangle
 * in the strip color but clips it to the percent width. An indeterminate bar draws a cached image,
 * shifted by the UI's offset, inside a rounded clip. Both paths set the clip back to null when
 * done.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.commonui.progressbar.AbstractSeahorseProgressBarUI;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

public class SchwabProgressBarUtil {
    private SchwabProgressBarUtil() {}

    public static void paint(AbstractSeahorseProgressBarUI ui, Graphics g, JComponent c) {
        if (((JProgressBar) c).isIndeterminate()) {
            paintIndeterminateProgressBar(ui, g, c);
            return;
        }

        var insets = c.getInsets();
        var internalSize = ui.getInternalSize();
        var percentWidth = ui.getPercentWidth(internalSize.width);

        g.setColor(ui.getCurrentColorScheme().getBrightStripColor());
        // Clipping, rather than drawing a shorter shape, keeps the left end rounded and cuts the
        // fill straight at the progress point; a percent width of 50 on a 200 wide bar shows the
        // left 50 pixels of the full rounded shape.
        g.setClip(insets.left, insets.top, percentWidth, internalSize.height);
        SeahorseDrawing.fillRoundedRect(g, insets.left, insets.top, internalSize.width, internalSize.height,
                ui.getFontSizeConverter(), SchwabUIDefaults.BORDER_ARC_MULTIPLIER);
        g.setClip(null);
    }

    private static void paintIndeterminateProgressBar(AbstractSeahorseProgressBarUI ui, Graphics g, JComponent c) {
        // The image is rebuilt before each paint and may still be null, in which case nothing is
        // drawn.
        ui.rebuildCachedImage();

        if (ui.getImage() != null) {
            var insets = c.getInsets();
            var internalSize = ui.getBarSize();

            var arc = SeahorseDrawing.calculateArc(ui.getFontSizeConverter(),SchwabUIDefaults.BORDER_ARC_MULTIPLIER);
            Shape clipArea = new RoundRectangle2D.Float(
                    insets.left,
                    insets.top,
                    internalSize.width,
                    internalSize.height,
                    arc,
                    arc
            );
            g.setClip(clipArea);
            // The image is drawn at insets.left minus the offset, so a larger offset shows a part
            // further right in the image through the same clip.
            g.drawImage(ui.getImage(), insets.left - ui.getOffset(), insets.top, null);
            g.setClip(null);
        }
    }
}
