/*
 * Flashes the title icon of registered frames, and the dock icon for a main frame, by switching
 * between a notification image and no image on one shared timer. startFlashing adds a frame and
 * starts the timer. Each tick sets or clears the image on every enabled frame and then flips one
 * shared phase flag, so all frames blink in step. stopFlashing and stopAllFlashing clear the
 * images, and the timer stops once no frames remain.
 */
package com.fenvetro.tos.ui.user.util.flashing;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class FrameIconFlashing {
    private final Timer timer;
    private final Map<DetachedFrame, FlashingData> frames = new HashMap<>();

    private Image defaultDockImage;
    private boolean isNotificationImageSet;

    public FrameIconFlashing(int flashingPeriod) {
        timer = Threads.createTimer(flashingPeriod, this::timerActed);
        timer.setInitialDelay(0);
    }

    /**
     * Starts flashing for that frame. Updates the data if already currently flashing.
     */
    public void startFlashing(DetachedFrame frame, FlashingData flashingData) {
        // put returns null only for a newly added frame, so updating the data of a frame that is
        // already flashing neither re-reads the dock icon nor restarts the timer.
        if (frames.put(frame, flashingData) == null) {
            if (frame.isMain()) {
                // Saved so that clearing the main frame's image restores the original dock icon
                // instead of leaving it empty.
                defaultDockImage = getDockImage();
            }
            timer.start();
        }
    }

    /**
     * Stop flashing for that frame
     */
    public void stopFlashing(DetachedFrame frame) {
        if (frames.remove(frame) != null) {
            if (frames.isEmpty()) {
                timer.stop();
                // Reset so that the next flashing session starts by showing the notification
                // image.
                isNotificationImageSet = false;
            }
            setFrameImage(frame, null);
        }
    }

    /**
     * Stops flashing for all frames.
     */
    public void stopAllFlashing() {
        timer.stop();
        for (DetachedFrame frame: frames.keySet()) {
            setFrameImage(frame, null);
        }
        isNotificationImageSet = false;
        frames.clear();
    }

    /**
     * Checks whether this frame is currently flashing.
     */
    public boolean isFlashing(DetachedFrame frame) {
        return frames.containsKey(frame);
    }

    /**
     * Checks whether frame flashing is currently happening.
     * Means {@link FrameIconFlashing#startFlashing} was called at least once  and {@link FrameIconFlashing#stopFlashing}
     * is not called for every frame that occurred.
     */
    public boolean isFlashing() {
        return !frames.isEmpty();
    }

    private void timerActed(ActionEvent e) {
        for (Map.Entry<DetachedFrame, FlashingData> entry: frames.entrySet()) {
            DetachedFrame frame = entry.getKey();
            FlashingData data = entry.getValue();
            if (data.getFlashingEnabled().test(frame)) {
                // Frames whose predicate is false keep their current image on this tick. While the
                // flag is false the notification image is shown, and while it is true the image is
                // cleared.
                setFrameImage(frame, isNotificationImageSet ? null : data.getNotificationImage());
            }
        }
        isNotificationImageSet = !isNotificationImageSet;
    }

    private void setFrameImage(DetachedFrame frame, @Nullable Image image) {
        frame.setTitleImage(image);
        if (frame.isMain()) {
            setDockImage(image != null ? image : defaultDockImage);
        }
    }

    private static Image getDockImage() {
        return Platform.getInstance().getDockIcon();
    }

    private static void setDockImage(Image image) {
        Platform.getInstance().setDockIcon(image);
    }
}
