/*
 * Transparent component that paints a looping busy animation. A timer repaints it every 20 ms
 * while it is visible. The frame shown is chosen from the wall clock, so it advances every 100 ms
 * whatever the repaint rate, and every marker shows the same frame.
 */
package com.fenvetro.media.playback;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.util.AnimatedImage;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.Timer;

public class BusyMarker extends JComponent {

    private static final Logging log = Logging.getLogging(BusyMarker.class);

    /**
     * Loaded once and shared by all instances.
     */
    private static final AnimatedImage ANIMATION = MediaPlayerResources.loadAnimation("busy_", ".png", 1, 8);
    private final Timer timer = new Timer(20, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            repaint();
        }
    });

    public BusyMarker() {
        setOpaque(false);
    }

    public void paint(Graphics g) {
        g.drawImage(getCurrent(), 0, 0, null);
    }

    public Dimension getPreferredSize() {
        // Preferred size is that of the first frame.
        BufferedImage image = ANIMATION.getImage(0);
        return new Dimension(image.getWidth(), image.getHeight());
    }

    /**
     * The repaint timer runs only while the marker is visible.
     */
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (aFlag)
            timer.start();
        else
            timer.stop();
    }

    public static BufferedImage getCurrent() {
        // Frame index is tenths of a second modulo the frame count: at 12345 ms, 12345/100 = 123,
        // and with 8 frames 123 % 8 = 3.
        return ANIMATION.getImage((int)(System.currentTimeMillis() / 100 % ANIMATION.getImagesNumber()));
    }
}
