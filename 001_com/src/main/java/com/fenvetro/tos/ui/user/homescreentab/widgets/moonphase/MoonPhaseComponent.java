/*
 * Paints the moon image for the current phase type and style as a square whose side is the smaller
 * of the component's width and height. The style setter always repaints, while the type setter
 * repaints only when the type changes.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.moonphase;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Component rendering the moon phase image using style and type provided.
 */
public class MoonPhaseComponent extends JComponent {

    private MoonPhaseType moonPhaseType = MoonPhaseType.getDefaultType();
    private MoonPhaseStyle style = MoonPhaseStyle.getDefaultStyle();

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Drawing on a copy leaves the passed Graphics untouched; the copy is disposed after the
        // image is drawn.
        Graphics2D g2 = (Graphics2D)g.create();

        Dimension dimension = getSize();
        int width = dimension.width;
        int height = dimension.height;

        // When wider, the square is centred horizontally; when taller, yCoord takes the whole
        // difference, so the square sits at the bottom. For example, 100x60 gives x=20, y=0, side
        // 60, and 60x100 gives x=0, y=40, side 60.
        int xCoord = width > height ? (width - height) / 2 : 0;
        int yCoord = height > width ? (height - width) : 0;

        width = height = Math.min(width, height);

        g2.drawImage(MoonPhaseResource.loadSVG(moonPhaseType, style, width, height), xCoord, yCoord, null);
        g2.dispose();
    }

    public void setStyle(MoonPhaseStyle newStyle) {
        this.style = newStyle;
        repaint();
    }

    public void moonPhaseDataUpdated(MoonPhaseType type) {
        if (moonPhaseType != type) {
            moonPhaseType = type;
            repaint();
        }
    }
}
