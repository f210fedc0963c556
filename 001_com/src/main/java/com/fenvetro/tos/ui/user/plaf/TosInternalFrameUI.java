/*
 * Supplies the Swing UI delegate for internal frames: Metal's frame behaviour with a TOS title
 * pane in the north slot, plus a border two pixels thick painted in one of two colours by
 * selection state.
 */
package com.fenvetro.tos.ui.user.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalInternalFrameUI;

/**
 * The internal frames of the TOS look and feel: the Metal frame with the TOS title pane.
 */
public class TosInternalFrameUI extends MetalInternalFrameUI {

    public TosInternalFrameUI(JInternalFrame frame) {
        super(frame);
    }

    /**
     * Follows the Swing convention of a static createUI factory; the cast means this delegate must
     * only be installed on JInternalFrame components.
     */
    public static ComponentUI createUI(JComponent c) {
        return new TosInternalFrameUI((JInternalFrame) c);
    }

    @Override
    protected JComponent createNorthPane(JInternalFrame w) {
        return new TosInternalFrameTitlePane(w);
    }

    /**
     * A frame border in one colour while its internal frame is selected and another while not.
     */
    public static class TosInternalFrameBorder extends AbstractBorder implements UIResource {
        private static final int THICKNESS = 2;

        private final Color activeColor;
        private final Color inactiveColor;

        public TosInternalFrameBorder(Color activeColor, Color inactiveColor) {
            this.activeColor = activeColor;
            this.inactiveColor = inactiveColor;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            // Any component that is not an internal frame is painted in the inactive colour.
            boolean active = c instanceof JInternalFrame && ((JInternalFrame) c).isSelected();
            g.setColor(active ? activeColor : inactiveColor);
            // Draws nested one-pixel rectangles, each inset one more pixel; drawRect spans width+1
            // pixels, hence the -1, so with width 100 ring 0 covers x..x+99 and ring 1 covers
            // x+1..x+98.
            for (int i = 0; i < THICKNESS; i++)
                g.drawRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1);
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            // Matches the painted thickness so children are laid out inside the drawn rings.
            insets.set(THICKNESS, THICKNESS, THICKNESS, THICKNESS);
            return insets;
        }
    }
}
