/*
 * Draws a slider track as a row of image tiles placed side by side. Each tile is picked from three
 * images: the plain track outside the progress range, and the before and after images inside that
 * range, split at the thumb value. Progress bounds come from a ProgressSliderModel. Any other
 * model is treated as if the whole range were progress. Sizes come from the track and thumb images
 * passed to the superclass.
 */
package com.fenvetro.gui.plaf;

import com.fenvetro.gui.ProgressSliderModel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JSlider;

/**
 * UI for the {@link  com.fenvetro.gui.ProgressSlider}
 */
public class ProgressSliderUI extends SpriteSliderUI {

    private final BufferedImage trackProgressBefore;
    private final BufferedImage trackProgressAfter;

    public ProgressSliderUI(JSlider slider, BufferedImage track, BufferedImage trackProgressBefore, BufferedImage trackProgressAfter, BufferedImage thumpBase, BufferedImage thumpHovered, BufferedImage thumpPressed) {
        super(slider, track, thumpBase, thumpHovered, thumpPressed);
        this.trackProgressBefore = trackProgressBefore;
        this.trackProgressAfter = trackProgressAfter;
    }

    public Dimension getMaximumSize(JComponent c) {
        return new Dimension(Short.MAX_VALUE, Math.max(track.getHeight(), thumpBase.getHeight()));
    }

    public Dimension getMinimumSize(JComponent c) {
        return new Dimension(3 * thumpBase.getWidth(), Math.max(track.getHeight(), thumpBase.getHeight()));
    }

    public Dimension getPreferredSize(JComponent c) {
        return new Dimension(20 * thumpBase.getWidth(), Math.max(track.getHeight(), thumpBase.getHeight()));
    }

    public void paintTrack(Graphics g) {
        BoundedRangeModel model = slider.getModel();

        // For a plain model the progress covers minimum to maximum, so every tile uses the before
        // or after image.
        int pstart = model instanceof ProgressSliderModel ? ((ProgressSliderModel)model).getProgressStart() : model.getMinimum();
        int pend = model instanceof ProgressSliderModel ? ((ProgressSliderModel)model).getProgressEnd() : model.getMaximum();

        int w = slider.getWidth();

        // Value is mapped linearly onto the width, multiplying before dividing to keep precision:
        // w 200, range 0..100, pstart 25 gives 200*25/100 = 50.
        int xstart = w * (pstart - model.getMinimum()) / (model.getMaximum() - model.getMinimum());
        int xend = w * (pend - model.getMinimum()) / (model.getMaximum() - model.getMinimum());
        int xpos = w * (model.getValue() - model.getMinimum()) / (model.getMaximum() - model.getMinimum());

        // x moves by the width of the image just drawn, so tiles sit edge to edge, and the last
        // one may run past w.
        for (int x = 0; x < w;) {
            BufferedImage img;
            // Only a tile's left edge is tested, against inclusive bounds, so a tile starting at
            // xend is still drawn as progress.
            if (x >= xstart && x <= xend) {
                img = x < xpos ? trackProgressBefore : trackProgressAfter;
            } else {
                 img = track;
            }

            // Each tile is centered vertically on its own height.
            g.drawImage(img, x, (slider.getHeight() - img.getHeight()) / 2, null);

            x += img.getWidth();
        }
    }
}
