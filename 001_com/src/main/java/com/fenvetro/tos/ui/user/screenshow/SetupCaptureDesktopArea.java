/*
 * A panel that shows a desktop image centred, with a green AreaSelector on top of it for choosing
 * a capture rectangle. The inner ImagePanel sizes itself to the image, draws it and then its
 * children. The outer panel centres that inner panel and reports the image size as its own.
 * setImage only stores the image; it shows up at the next layout and paint.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class SetupCaptureDesktopArea extends JPanel {
    private AreaSelector areaSelector;
    private ImagePanel imagePanel = new ImagePanel();

    SetupCaptureDesktopArea(ContextDescriptor cd, Rectangle bounds,
        AreaChangedListener listener)
    {
        add(imagePanel);
        // The selector is a child of the image panel, so its bounds are measured from the image's
        // top-left corner.
        areaSelector = UIName.set(new AreaSelector(cd, imagePanel, 50, 50, 1000, 750, listener), "SetupCaptureDesktopArea.1");
        areaSelector.setColor(Color.GREEN);
        areaSelector.setBounds(bounds);
        areaSelector.setOpaque(false);
        imagePanel.add(areaSelector);
    }

    public void setImage(Image image) {
        imagePanel.image = image;
    }

    /**
     * Centres the image panel without scaling: a 640x480 image in an 800x600 panel is placed at
     * (80, 60).
     */
    public void doLayout() {
        Dimension thisSize = getSize();
        Dimension imageSize = imagePanel.getPreferredSize();
        imagePanel.setBounds((thisSize.width - imageSize.width) / 2,
            (thisSize.height - imageSize.height) / 2,
            imageSize.width, imageSize.height);
    }

    public Dimension getPreferredSize() {
        return imagePanel.getPreferredSize();
    }

    private static class ImagePanel extends JPanel {
        private Image image;

        public void paint(Graphics g) {
            if (image != null)
                g.drawImage(image, 0, 0, this);
            paintChildren(g);
        }

        public Dimension getPreferredSize() {
            // Returns a 1x1 size when there is no image, so the panel is never sized to zero.
            if (image == null)
                return new Dimension(1, 1);
            return new Dimension(image.getWidth(null), image.getHeight(null));
        }

        /**
         * The empty layout keeps the selector exactly at the bounds it was given, instead of
         * letting the default panel layout move it.
         */
        public void doLayout() {}
    }
}
