/*
 * Draws a short-lived pointer highlight: for one second after it is built, an 81-pixel square
 * component paints a circle that grows and shrinks plus a flickering cross at its centre. It
 * paints nothing while screen capture is flagged for its context, and its owner removes it once
 * isAlive turns false.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

class RemoteAssistPointMark extends JComponent {
    private final long time;
    private final ContextDescriptor cd;

    RemoteAssistPointMark(ContextDescriptor cd) {
        this.cd = cd;
        time = System.currentTimeMillis();
        setSize(81, 81);
    }

    public boolean isAlive() {
        // A mark is alive for its first 1000 ms; after that the manager hides and detaches it.
        return System.currentTimeMillis() - time <= 1000;
    }

    protected void paintComponent(Graphics g) {
        // Paints nothing while captureFrame holds the capturing flag for this context.
        if (ScreenShowCapturer.CAPTURING_PROPERTY.isCapturing(cd)) {
            return;
        }
        int time = (int)(System.currentTimeMillis() - this.time);
        if (time > 1000) {
            return;
        }
        // At 500 ms shade1 peaks at 255 and size at 80; at 0 and 1000 ms both are 0. The factor 8
        // makes shade2 pulse eight times in the second.
        int shade1 = (int)Math.abs(255 * Math.sin(Math.PI * time / 1000));
        int shade2 = (int)Math.abs(255 * Math.sin(8 * Math.PI * time / 1000));
        int size = (int)Math.abs(80 * Math.sin(Math.PI * time / 1000));
        g.setColor(new Color(shade1, shade1, shade1));
        // Centred on (40,40): at size 40 the oval spans 20 to 60 on each axis.
        g.drawOval((80 - size) / 2, (80 - size) / 2, size, size);
        g.setColor(new Color(shade2, shade2, shade2));
        g.drawLine(37, 40, 43, 40);
        g.drawLine(40, 37, 40, 43);

    }

}
