package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.analytics.reporters.TvPanelAction;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

/**
 * A video view that can be moved into a detached frame. On detach, playback is handed over by
 * calling stop on the old panel, then play on the new one.
 */
public interface VideoPanel extends DetachableComponent {
    boolean isPlaying();

    void playStop();

    void play();

    void stop();

    /**
     * Setups detached panel. Should make all transformations that are required
     * prior to display detached window, attach window listeners, etc.
     *
     * @param frame detached video player frame
     */
    void setupDetachedFrame(DetachedFrame frame);

    void reportAction(TvPanelAction playAction);
}
