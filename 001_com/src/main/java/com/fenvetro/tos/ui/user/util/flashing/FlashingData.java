package com.fenvetro.tos.ui.user.util.flashing;

import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Image;
import java.util.function.Predicate;

/**
 * The data required to start flashing for a specific window frame.
 */
public class FlashingData {

    private final Image notificationImage;
    private final Predicate<DetachedFrame> flashingEnabled;    //is flashing enabled for frame now?

    public FlashingData(Image notificationImage) {
        // Without a predicate, flashing stays enabled for every frame.
        this(notificationImage, f -> true);
    }

    /**
     * The predicate is tested on every timer tick, so it can pause flashing for a frame while the
     * frame stays registered.
     */
    public FlashingData(Image notificationImage, Predicate<DetachedFrame> flashingEnabled) {
        this.notificationImage = notificationImage;
        this.flashingEnabled = flashingEnabled;
    }

    public Image getNotificationImage() {
        return notificationImage;
    }

    public Predicate<DetachedFrame> getFlashingEnabled() {
        return flashingEnabled;
    }
}
