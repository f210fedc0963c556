package com.fenvetro.media.screenshow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * The pointer of a shown screen, drawn as an arrow whose tip is the hot spot; it is filled dark
 * while a button is down.
 */
public class ScreenShowMouse extends JComponent {
    private static final int[] ARROW_X = {0, 0, 4, 7, 9, 6, 11};
    private static final int[] ARROW_Y = {0, 15, 11, 17, 16, 10, 10};
    private static final int WIDTH = 12;
    private static final int HEIGHT = 18;
    private static final int BUTTONS = 0x100 | 0x200 | 0x400;

    private int flags;
    private double scale = 1;

    public ScreenShowMouse() {
        setOpaque(false);
        setSize(WIDTH, HEIGHT);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Sets the scale the shown screen is drawn at; the arrow keeps its size unless the screen is
     * shrunk below half.
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Places the arrow's tip at the point of the parent.
     */
    public void setHotSpotLocation(int x, int y) {
        double size = Math.max(0.5, Math.min(1, scale * 2));
        setBounds(x, y, (int) Math.ceil(WIDTH * size) + 1, (int) Math.ceil(HEIGHT * size) + 1);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.scale((getWidth() - 1) / (double) WIDTH, (getHeight() - 1) / (double) HEIGHT);
            Polygon arrow = new Polygon(ARROW_X, ARROW_Y, ARROW_X.length);
            g2.setColor((flags & BUTTONS) != 0 ? Color.DARK_GRAY : Color.WHITE);
            g2.fill(arrow);
            g2.setColor(Color.BLACK);
            g2.draw(arrow);
        } finally {
            g2.dispose();
        }
    }
}
