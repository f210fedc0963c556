/*
 * Paints a Swing component's children into an ARGB image and hands it to a listener inside a
 * MultipleImage. During painting the context descriptor holds START under a shared property key.
 * It is switched to END afterwards, even if painting throws, so code that reads the key can detect
 * screenshot painting.
 */
package com.fenvetro.tos.ui.user.util.screenshot;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class ScreenshotBuilder implements ImageBuilder {

    public enum ProcessState {
        START,
        END
    }

    public static final PropertyKey<ProcessState> SCREENSHOT_PROCESS_KEY = new PropertyKey<>();

    protected JComponent itemComponent;

    public ScreenshotBuilder(JComponent itemComponent) {
        this.itemComponent = itemComponent;
    }

    @Override
    public void buildImage(ContextDescriptor cd, ImageListener imageListener) {
        // The image takes the component's current size; a zero width or height makes this
        // constructor throw, before the context is marked.
        BufferedImage image = new BufferedImage(itemComponent.getWidth(), itemComponent.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        SCREENSHOT_PROCESS_KEY.setValue(cd, ProcessState.START);
        try {
            // paintComponents paints the container's child components.
            itemComponent.paintComponents(g);
        } finally {
            // Runs even when painting throws, so the key never stays at START; in that case the
            // listener is not called.
            SCREENSHOT_PROCESS_KEY.setValue(cd, ProcessState.END);
            g.dispose();
        }
        // The listener is called synchronously, after the key is back at END.
        imageListener.onImageBuilt(new MultipleImage(image));
    }

    /**
     * Does nothing, since the whole build finishes inside buildImage.
     */
    @Override
    public void stop() {

    }
}
