/*
 * Turns a Swing scroll bar into a flat one. The arrow buttons shrink to nothing, the track is a
 * plain fill, and the thumb is a rounded rectangle inset from its bounds. Both colors come from
 * the color scheme given at construction, and BasicScrollBarUI copies them into its own fields
 * when it installs its defaults.
 */
package com.fenvetro.suit.ui.controls;

import com.fenvetro.suit.ui.scheme.color.ColorScheme;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * A flat scroll bar without arrow buttons: a rounded thumb on a plain track, in the colors of the
 * scheme.
 */
public class SuitScrollBarUI extends BasicScrollBarUI {
    /**
     * Read only once, in configureScrollBarColors, so a change to the scheme later does not reach
     * a scroll bar that is already installed.
     */
    private final ColorScheme colorScheme;

    public SuitScrollBarUI(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    @Override
    protected void configureScrollBarColors() {
        // BasicScrollBarUI calls this while installing defaults, so these colors replace the
        // look-and-feel ones before any painting.
        thumbColor = colorScheme.getScrollBarThumbColor();
        trackColor = colorScheme.getScrollBarTrackColor();
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        // Both arrows get a real button rather than null, because BasicScrollBarUI lays out and
        // installs listeners on the buttons it receives.
        return createEmptyButton();
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return createEmptyButton();
    }

    private static JButton createEmptyButton() {
        JButton button = new JButton();
        // All three sizes are zero, so the layout gives the buttons no room and the track takes
        // the whole length.
        button.setPreferredSize(new Dimension(0, 0));
        button.setMinimumSize(new Dimension(0, 0));
        button.setMaximumSize(new Dimension(0, 0));
        return button;
    }

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        g.setColor(trackColor);
        g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // Nothing is drawn when the thumb has no area, which happens when there is nothing to
        // scroll, or when the bar is disabled.
        if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }
        // Works on a copy, so the antialiasing hint and color do not leak into later painting; the
        // copy is disposed in finally even if painting throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(thumbColor);
            int inset = 2;
            // The arc equals the shorter drawn side, so the ends are fully round. For example, a
            // 12 by 80 thumb is drawn as 8 by 76 with an arc of 12 - 4 = 8.
            int arc = Math.min(thumbBounds.width, thumbBounds.height) - 2 * inset;
            g2.fillRoundRect(thumbBounds.x + inset, thumbBounds.y + inset,
                    thumbBounds.width - 2 * inset, thumbBounds.height - 2 * inset, arc, arc);
        } finally {
            g2.dispose();
        }
    }
}
