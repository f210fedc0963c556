/*
 * A CompoundBorder that paints the inside layer first, inside the outside layer's insets, and then
 * paints the outside layer over the full area; the standard class uses the opposite order. It also
 * reports clip-background insets as the sum of both layers' values. It only counts the outside
 * layer when that layer supports clip insets or is absent. The setters let callers swap either
 * layer after construction.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.border;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * The implementation of the {@link CompoundBorder} for the Seahorse LAF.
 * If outside and inside border implements {@link BorderWithClipBackgroundInsets} and in this case
 * {@link #getClipBackgroundInsets(Component, Insets)} returns "sum" of the outside and inside clip background insets.
 */
public class InvertDrawingCompoundBorder extends CompoundBorder implements BorderWithClipBackgroundInsets {
    /**
     * Scratch object for the inside layer's clip insets, created on first need and reused on later
     * calls.
     */
    private Insets reuseableInsets;

    public InvertDrawingCompoundBorder(Border outsideBorder, Border insideBorder) {
        super(outsideBorder, insideBorder);
    }

    protected InvertDrawingCompoundBorder() {
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int px = x;
        int py = y;
        int pw = width;
        int ph = height;

        // Example: with outside insets of 2 on every side, a 100×30 area at (0,0) paints the
        // inside layer at (2, 2, 96, 26).
        if (insideBorder != null) {
            if (outsideBorder != null) {
                Insets outsideInsets = outsideBorder.getBorderInsets(c);
                px += outsideInsets.left;
                py += outsideInsets.top;
                pw = pw - outsideInsets.right - outsideInsets.left;
                ph = ph - outsideInsets.bottom - outsideInsets.top;
            }
            insideBorder.paintBorder(c, g, px, py, pw, ph);
        }

        if (outsideBorder != null) {
            outsideBorder.paintBorder(c, g, x, y, width, height);
        }
    }

    public void setOutsideBorder(Border outsideBorder) {
        this.outsideBorder = outsideBorder;
    }

    public void setInsideBorder(Border insideBorder) {
        this.insideBorder = insideBorder;
    }

    @Override
    public Insets getClipBackgroundInsets(Component c, Insets insets) {
        // The caller's object is cleared first because its old contents would otherwise be summed.
        // If an outside layer exists but does not support clip insets, zeros are returned and the
        // inside layer is ignored.
        insets.set(0, 0, 0, 0);

        if (outsideBorder != null) {
            if (outsideBorder instanceof BorderWithClipBackgroundInsets) {
                // The outside layer may return a different object, so the result is kept and added
                // to.
                insets = ((BorderWithClipBackgroundInsets) outsideBorder).getClipBackgroundInsets(c, insets);
            } else {
                return insets;
            }
        }

        if (insideBorder instanceof BorderWithClipBackgroundInsets) {
            if (reuseableInsets == null) {
                reuseableInsets = new Insets(0, 0, 0, 0);
            }
            ((BorderWithClipBackgroundInsets) insideBorder).getClipBackgroundInsets(c, reuseableInsets);
            // Example: an outside bottom inset of 1 plus an inside bottom inset of 0 gives a
            // bottom of 1.
            insets.top += reuseableInsets.top;
            insets.bottom += reuseableInsets.bottom;
            insets.left += reuseableInsets.left;
            insets.right += reuseableInsets.right;
        }

        return insets;
    }
}
