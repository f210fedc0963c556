/*
 * Wraps one ad image as an ImageComponent so it can serve as a slide in AdRotator, and lets change
 * listeners register on it.
 */
package com.fenvetro.tos.ui.user.login.controls;

import com.fenvetro.tos.ui.svg.util.ImageComponent;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.ChangeListenable;

import java.awt.image.BufferedImage;

import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A single ad image
 */
@NonNls
public class AdSlide extends ImageComponent implements ChangeListenable {

    public AdSlide(@NotNull BufferedImage image) {
        super(image, 1f, 1f);
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        // Listeners are kept in the inherited listenerList under the ChangeListener.class key.
        listenerList.add(ChangeListener.class, listener);
    }

}
