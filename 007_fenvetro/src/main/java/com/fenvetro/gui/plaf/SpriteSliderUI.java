/*
 * Replaces BasicSliderUI's painting with images: the track image is tiled across the slider's
 * width and centered vertically, and the thumb shows one of three images. A mouse listener, added
 * at install and removed at uninstall, keeps the hovered and pressed flags that paintThumb reads.
 */
package com.fenvetro.gui.plaf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A slider drawn with images: the track image is tiled along the slider and the thumb shows its
 * plain, hovered or pressed image.
 */
public class SpriteSliderUI extends BasicSliderUI {

    protected final BufferedImage track;
    /**
     * The base image sets both the thumb size and the preferred size; none of the images is
     * checked for null.
     */
    protected final BufferedImage thumpBase;
    protected final BufferedImage thumpHovered;
    protected final BufferedImage thumpPressed;

    /**
     * Changed only by the mouse listener; while both are set, pressed wins.
     */
    private boolean hovered;
    private boolean pressed;
    private final MouseAdapter thumbTracker = new MouseAdapter() {
        @Override
        public void mouseMoved(MouseEvent e) {
            // Hover means the pointer is inside the thumb's rectangle, not just anywhere on the
            // slider.
            setHovered(thumbRect.contains(e.getPoint()));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setHovered(false);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Any press on the slider counts, including one on the track away from the thumb.
            pressed = true;
            slider.repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            pressed = false;
            slider.repaint();
        }
    };

    public SpriteSliderUI(JSlider slider, BufferedImage track, BufferedImage thumpBase, BufferedImage thumpHovered, BufferedImage thumpPressed) {
        super(slider);
        this.track = track;
        this.thumpBase = thumpBase;
        this.thumpHovered = thumpHovered;
        this.thumpPressed = thumpPressed;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // Paired with the removal in uninstallUI, so a replaced UI leaves no listener on the
        // slider.
        c.addMouseListener(thumbTracker);
        c.addMouseMotionListener(thumbTracker);
    }

    @Override
    public void uninstallUI(JComponent c) {
        c.removeMouseListener(thumbTracker);
        c.removeMouseMotionListener(thumbTracker);
        super.uninstallUI(c);
    }

    private void setHovered(boolean hovered) {
        // Repaints only when the flag changes, because mouseMoved fires on every movement.
        if (this.hovered != hovered) {
            this.hovered = hovered;
            slider.repaint();
        }
    }

    @Override
    protected Dimension getThumbSize() {
        return new Dimension(thumpBase.getWidth(), thumpBase.getHeight());
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // Five thumbs wide, and as tall as the taller of the track and the thumb: a 10 by 20 thumb
        // on a 4 px track gives 50 by 20.
        return new Dimension(5 * thumpBase.getWidth(), Math.max(track.getHeight(), thumpBase.getHeight()));
    }

    @Override
    public void paintTrack(Graphics g) {
        int w = slider.getWidth();
        for (int x = 0; x < w; x += track.getWidth()) {
            // Tiles begin at x = 0 and repeat until they pass the width; each is centered
            // vertically, so a 4 px track on a 20 px slider is drawn at y = 8.
            g.drawImage(track, x, (slider.getHeight() - track.getHeight()) / 2, null);
        }
    }

    @Override
    public void paintThumb(Graphics g) {
        // Pressed comes first, then hovered, then the plain image.
        BufferedImage image = pressed ? thumpPressed : hovered ? thumpHovered : thumpBase;
        // The image is left-aligned in thumbRect and centered vertically, so images taller or
        // shorter than the base still line up.
        g.drawImage(image, thumbRect.x, thumbRect.y + (thumbRect.height - image.getHeight()) / 2, null);
    }

    @Override
    public void paintFocus(Graphics g) {
        // no focus mark
    }
}
